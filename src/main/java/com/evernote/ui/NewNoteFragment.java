package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.TutorialManager;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.android.ce.javascript.initializers.NoteData;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.UiHelper;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.library.ocr.bean.OcrImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import account3.NotebookRestrictions;
import account3.NoteRestrictions;
import account2.ServiceLevel;
import extension.NoteExtension;
import feature.NoteFeature;
import logging2.TagLogger;
import app.syvotro.SyvoTroManager;
import app.syvotro.NoteSyncResult;
import notestate.NoteStateTracker;
import predicate.LazyValue;
import share.roles.MemberRole;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import androidx.annotation.Nullable;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.publicinterface.PublicUris;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.FileUtils2;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.IntentUriUtil.SharedItem;
import com.evernote.util.SystemServices;
import app.db.SdCardManager;
import app.note.persist.DraftNote;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.recording.RecordingTimerController;
import notesource.IntentParser;
import note.location.NoteLocationUpdater;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.Toast;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.State;
import com.evernote.client.NotebookFlags;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.TutorialCards;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.Views.BlockContainer;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.Log2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import account3.Note;
import app.syvotro.NoteSyncHelper;
import app.undo.UndoState;
import config.ConfigManager;
import notesource.NoteSource;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.HashMap;
import androidx.annotation.WorkerThread;
import com.evernote.android.multishotcamera.magic.MagicResultIntent;
import com.evernote.android.multishotcamera.magic.image.ImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicImageResult;
import com.evernote.android.multishotcamera.magic.image.MagicTag;
import com.evernote.android.pagecam.PageCamPostIt;
import com.evernote.help.RectSpotlightView;
import com.evernote.note.Reminder;
import com.evernote.util.ServiceLocator;
import com.obnevio.gallery.ui.GalleryMainActivity;
import java.util.Collections;
import java.util.List;
import android.annotation.SuppressLint;
import android.util.Patterns;
import android.view.MotionEvent;
import androidx.annotation.StringRes;
import com.evernote.PreferenceStore;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.help.SpotlightView;
import com.evernote.help.TutorialOverlay;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.util.ScreenUtil;
import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.net.URI;
import org.json.JSONException;
import org.json.JSONObject;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import androidx.annotation.MainThread;
import com.evernote.billing.BillingUtil;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.cardscan.CardscanNoteFragment;
import com.evernote.database.type.Resource;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.MimeResolver;
import com.evernote.util.ThreadUtils;
import com.obnevio.gallery.bean.AlbumFile;
import app.notes.nav.CeNavigation;
import alnemex.ContentClass;
import com.evernote.help.ThrottledQueueRunner.ItemConsumer;
import java.util.Calendar;
import android.app.AlertDialog;
import android.content.IntentFilter;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.SystemUtils;
import app.note.persist.MetaInfo;
import flags.PermissionFlags;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.velvitra.dbhelperwrapper.NoteSpaceHelper;
import com.obnevio.velvitra.dbhelperwrapper.SpaceRoleHelper;
import observers.ResultObserver;
import kotlin.Pair;
import android.os.Message;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.help.PromoPrefs;
import app.errors.NoteValidation;
import java.util.Optional;
import io.reactivex.functions.Function;
import android.widget.ScrollView;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ObjectUtils;
import com.evernote.util.UriFileUtils;
import app.velvitra.VelviTraNoteRepository;
import app.obveto.VelviTraNote;
import app.errors.AppException;
import app.errors.IoFailureException;
import app.errors.TransferException;
import note.merge.NoteMerger;
import app.note.persist.NewNoteDraft;
import android.preference.PreferenceActivity;
import androidx.core.content.ContextCompat;
import com.evernote.android.room.types.ItemType;
import com.evernote.context.RelatedContentManager;
import com.evernote.messages.MessageManager;
import notesource.NoteDraftSource;
import notesource.ResourceNoteSource;
import app.note.persist.EditLockManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import com.evernote.android.edam.note.repair.RepairDialog;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import android.os.ParcelFileDescriptor;
import androidx.annotation.MenuRes;
import com.evernote.client.AccountManager2;
import app.contact.HexUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;
import kotlin.Triple;
import com.evernote.asynctask.CipherAsyncTask;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.util.ActivityTracker;
import com.evernote.util.StringUtils;
import app.sharing.SharingUriResolver;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import android.content.ContentUris;
import android.content.res.Configuration;
import com.evernote.messages.HvaCards;
import com.evernote.messages.PermissionExplanationActivity;
import com.obnevio.velvitra.request.VelviTraNoteRequest;
import com.obnevio.retrofit.error.ApiErrorHandler;
import errorhandling.ErrorCallback;
import share.roles.ErrorToaster;
import android.graphics.Rect;
import android.view.Window;
import android.view.WindowManager;
import com.evernote.note.composer.richtext.Views.HorizontalRuleViewGroup;
import com.evernote.note.composer.richtext.Views.TableViewGroup;
import com.evernote.util.DialogHelper;
import app.screen.ScreenLayout;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ViewUtils;
import editor.EditorSession;
import android.os.Parcelable;
import androidx.appcompat.widget.AppCompatEditText;
import com.evernote.util.UpdateGuidFetcher;
import androidx.annotation.LayoutRes;
import com.evernote.EvernoteComponent;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.util.ImageRotation;
import app.component.ComponentFinder;
import java.io.InputStream;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.webkit.JavascriptInterface;
import com.evernote.note.composer.NoteChangeTracker;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.ui.helper.JsInterfaceBase;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import com.evernote.asynctask.Task;
import com.evernote.util.MimeResolver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Abstract base fragment for composing a note in a rich text composer of type TextComposer. It
 * also receives composer completion, tutorial, formatting toolbar and global layout callbacks.
 *
 * Base fragment for composing a new note or editing an existing one with a rich text composer. It
 * hosts the formatting toolbar, the tutorial spotlights, launch tracking and the handling of
 * multishot camera results.
 *
 * Note composer fragment, an extension of {@link SingleNoteFragment}.
 *
 * Abstract base for note editing fragments, parameterised by the rich text composer type. It
 * builds the editor's dialogs by id and handles the exit path for unsaved notes.
 *
 * Base fragment for note editing, typed by its rich-text composer. It also serves as the
 * composer's completion callback, tutorial host, toolbar host and global layout listener.
 *
 * Base fragment for composing a new note with a composer of type TextComposer. It hosts the
 * tutorial steps, the formatting toolbar and the global layout callback.
 *
 * Base fragment for composing a new note around a rich text composer of type TextComposer. It
 * handles results from tag, notebook, camera, markup, video, attachment, permission and payment
 * screens launched from the editor.
 *
 * Base fragment for composing a note. TextComposer is the rich-text composer type held in
 * composer, and onCreateDialog builds the dialogs this editor shows, keyed by integer id.
 *
 * Base fragment for composing a note. It wires the composer, note locking, permission results and
 * the deferred save message 210 into the fragment lifecycle.
 *
 * Base editor screen for new and existing notes, generic over the rich text composer it hosts;
 * subclasses supply layout, content loading and draft saving.
 *
 * <p>This class is responsible for managing the single note screen. The fragment uses a RichTextComposer
 * component to display the note content. A WebView is used to pass limited information between
 * Java and JS layers, like editing a rich text block.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected boolean isFinishing = false;

    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    private ServiceLevel editorMode = ServiceLevel.BASIC;

    Handler uiHandler = new Handler(BackgroundLooper.getLooper());

    private int lastPostItValue = -1;

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /**
     * 60000 ms.
     */
    private static final long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1L);

    protected static final LazyValue<Boolean> IS_LARGE_SCREEN = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            // Uses the smaller of the two display dimensions, so the result does not depend on
            // orientation. For example a 360x640 dp display gives 360 >= 336, which is true, and
            // 320x480 dp gives false.
            return Math.min(AppHelper.getScreenHeightDp(), AppHelper.getScreenWidthDp()) >= 336;
        }
    };

    /**
     * A valid name is 1 to 255 chars. The first and last chars may not be control chars or any
     * Unicode separator, including a space. Inner chars may be spaces but not control chars or
     * line or paragraph separators. For example "a b" and "x" match, while " a", "a " and "" do
     * not.
     */
    protected static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    private boolean viewsInitialized;
    private int keyboardHeight;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private BroadcastReceiver broadcastReceiver;
    private long createdTime;
    protected boolean noteChanged;
    protected volatile Location currentLocation;
    protected long noteSize;
    private Location cachedLocation;
    public Attachment attachment;
    private boolean ocrRunning;
    /**
     * Never null, so readers need no null check; it starts as Address.EMPTY and is replaced only
     * after a non-empty geocode result.
     */
    @NonNull
    protected Address currentAddress = Address.EMPTY;
    protected NameValueGroup composerHelper;
    protected RichTextComposer.EditorCallback editorCallback;
    protected boolean composerReady;
    protected com.evernote.note.composer.richtext.Views.RichViewGroup composerView;
    protected volatile boolean isUserInteracting;
    protected boolean isEditable;
    protected boolean shouldDeselectGuid3;
    protected Runnable hintRunnable;
    protected NoteStateTracker noteStateTracker;
    private boolean audioReceiverRegistered;
    protected ViewGroup rootContainer;
    public NoteExtension noteExtension;
    protected StretchScrollView scrollView;
    protected NewNoteFragment<TextComposer>.AttachOptionsAdapter attachmentAdapter;
    protected boolean isCursorMoved;
    public TextComposer composer;
    boolean contentChanged;
    private String pendingTitle;
    private TextView titleView;
    private String scrollPosition;
    protected FormattingToolbarManager toolbarManager;
    private String pendingContent;
    private ViewGroup toolbarContainer;
    protected String cachedTitle;
    protected boolean isClosing;
    protected boolean delayedCheckPending;
    protected Runnable deferredRunnable;
    protected RichTextComposer.StringCallback composerListener;
    protected boolean mHasLoggedIn;
    protected ViewGroup contentContainer;
    protected boolean isNewNote;
    protected boolean isReadOnly;
    protected WebView webView;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    private boolean tourDismissed;
    protected RichTextComposerNative nativeComposer;
    protected DecryptionRequest decryptionRequest;
    private RelativeLayout overlayLayout;
    protected AsyncTask<Void, Void, String> decryptTask;
    public long attachmentBaseSize;
    protected boolean isScanListActive = true;
    public long baseByteCount;
    @com.evernote.android.state.State
    protected boolean mErrorCloseApp;
    @com.evernote.android.state.State
    protected boolean mIsSingle;
    public long contentByteCount;
    protected boolean hasPendingAttachment;
    protected int lockHolderId;
    protected Intent resultIntent;
    boolean hasLayoutChanged;
    protected int cursorPosition;
    private Bundle savedState;
    protected String startingBarcode;
    protected int acquireCount;
    protected Intent pendingIntent;
    protected long lockRenewBy;
    protected long lastActivityTime;
    private Intent launchIntent;
    public boolean isSaving;
    protected boolean closedByInactivity;
    private boolean isPaused;
    protected boolean comingFromSavedInstance;
    private boolean menuPrepared;
    protected Menu optionsMenu;
    private boolean titleEdited;
    private boolean keyboardVisible;
    protected boolean launchNotePending;
    private boolean exitAfterSave;
    private ProgressDialog progressDialog;
    protected String noteTitle = null;
    protected String noteContent = null;
    protected String sourceUrl = null;
    protected boolean isDraftLoaded = false;
    @com.evernote.android.state.State
    protected String mSaveGuidOnSuccess = null;
    protected Context appContext = Evernote.getAppContext();
    protected boolean saveInProgress = false;
    /**
     * This runs during construction, before any subclass field is set, so an override of
     * getLayoutId2 must not read subclass state.
     */
    public int layoutId = getLayoutId2();
    protected boolean isFullScreen = false;
    protected MaterialMenuDrawable materialMenu = null;
    protected Uri attachmentUri = null;
    private DraftResource draftResource = null;
    private Uri captureUri = null;
    protected long reminderTime = -1L;
    private int currentUsn = -1;
    protected ArrayList<String> tagNames = null;
    protected ArrayList<String> filterPaths = null;
    protected String notebookGuid = null;
    @com.evernote.android.state.State
    protected boolean mUseDefaultBusinessCardNotebook = true;
    protected String linkedNotebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;
    public NoteFeature noteFeature = null;
    protected boolean mPostitToTop = false;
    protected boolean tagsInitialized = false;
    private final Set<Runnable> pendingRunnables = new HashSet<>(2);
    protected final Object lock = new Object();
    protected int lastSelection = -1;
    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    @NonNull
    protected Position position = Position.EMPTY;
    protected volatile Address address;
    protected boolean ocrEnabled = false;
    protected boolean locationRequested = false;
    protected String notebookName;
    protected String notebookDisplayName;
    protected String reminderName;
    protected String velviTraName;
    protected String velviTraNotebookGuid;
    protected String velviTraNotebookName;
    protected NoteRestrictions monthlySku;
    protected FrameLayout paymentInfo;
    protected LinearLayout monthlyButton;
    protected LinearLayout yearlyButton;
    protected ViewGroup formattingBarContainer;
    protected ViewGroup recordingBarContainer;
    protected ProgressDialog activeDialog;
    protected String workspaceName;
    protected String spaceDisplayName;
    protected View formattingBar;
    protected View customView;
    protected View titleCustomView;
    protected Dialog purchaseDialog;
    protected String sharedNotebookGuid;
    protected String conflictNoteGuid;
    protected TextView subtitleView;

    private ConcurrentHashMap<String, OcrImage> ocrImages = new ConcurrentHashMap<>();

    private LinkedBlockingQueue<IntentUriUtil.SharedItem> attachmentQueue = new LinkedBlockingQueue<>();

    /**
     * Periodically checks the note lock status; closes the editor after a long period without user activity.
     */
    private final Runnable lockCheckRunnable = new Runnable() {
        // Polls the lock status for the note and closes the editor after 149000 ms without
        // activity. Exceptions are logged and not rethrown so the polling loop keeps going.
        @Override
        public void run() {
            try {
                LOG.debug("lock:runnable called :" + System.currentTimeMillis());
                if (!syvoTroState.lockable) {
                    LOG.debug("lock:runnable note lockable check disabled");
                    return;
                }
                // An ongoing interaction refreshes lastActivityTime before the gap is measured. A
                // user who keeps interacting never reaches the inactivity close.
                if (isUserInteracting) {
                    lastActivityTime = System.currentTimeMillis();
                }
                long currentTimeMillis = System.currentTimeMillis();
                long inactiveTime = currentTimeMillis - lastActivityTime;
                // 149 seconds without user activity
                if (inactiveTime >= 149000L) {
                    LOG.debug("lock:inactivity timeout, closing editor lastEvent  = " + lastActivityTime
                            + " current = " + currentTimeMillis + " diff = " + inactiveTime);
                    closedByInactivity = true;
                    handleSyvoTroTimeout();
                    return;
                }
                LOG.debug("lock:runnable invoking lock status");
                getAccount().getLinkedNotebookHelper()
                        .getLockStatus(getNoteGuid(), linked, businessNote, lockCallback);
                LOG.debug("lock:runnable invoked lock status");
            } catch (Throwable e) {
                LOG.error(e, e);
            } finally {
                // The finally block also runs after the inactivity return and after a swallowed
                // exception. The check therefore keeps rescheduling itself while lockEnabled is
                // true, and only clearing lockEnabled ends the loop.
                if (syvoTroState.lockable) {
                    LOG.debug("lock:runnable reset");
                    acquireSyvoTro(false);
                } else {
                    LOG.debug("lock:runnable NOT reset, stopping any remaining schedules");
                    cancelDelayedCheck();
                }
            }
        }
    };

    /**
     * Pending lock operations for this note are cancelled before the release. No callback is
     * passed, so this release never reaches lockCallback.
     */
    private final Runnable releaseLockRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.debug("Releasing lock");
            getAccount().getLinkedNotebookHelper().cancelPending(getNoteGuid());
            getAccount().getLinkedNotebookHelper()
                    .releaseLock(getNoteGuid(), linked, businessNote, null);
        }
    };

    protected final SyvoTroManager.LockCallback lockCallback = new SyvoTroManager.LockCallback() {
        @Override
        public void onLockResult(final NoteSyncResult result) {
            final SyvoTroManager.LockOperation operation = result.action;
            final SyvoTroManager.LockResult status = result.status;
            // If locking was turned off while a request was pending, only the lock dialog is
            // removed and the result is ignored.
            if (!syvoTroState.lockable) {
                LOG.debug("lock:runnable note lockable check disabled");
                betterRemoveDialog(3379);
                return;
            }
            // An expired auth token returns without touching UI or the lock flow. Polling
            // continues if the periodic check keeps being rescheduled.
            if (status == SyvoTroManager.LockResult.ERROR_EDAM_USER_AUTH) {
                LOG.warn("lock: user auth has expired");
                return;
            }
            LOG.debug("lock:callback called " + operation + " result= " + status + " time = " + System.currentTimeMillis());
            NoteSyncResult currentLock = null;
            // The current holder is looked up only when someone else holds the lock. This is a
            // synchronous call made on the callback's thread, before any UI work is posted. The
            // result is used only to fill lockHolderId.
            if (status == SyvoTroManager.LockResult.ERROR_ALREADY_LOCKED && !hasPendingAttachments()) {
                try {
                    currentLock = getAccount().getLinkedNotebookHelper()
                            .getLockStatusSync(getNoteGuid(), linked, businessNote);
                } catch (Throwable e) {
                    LOG.error(e, e);
                }
            }
            updateLockHolder(operation, status, result);
            // This is a final copy so the posted Runnable can capture it. currentLock stays null
            // when the fetch was skipped or threw.
            final NoteSyncResult lockHolder = currentLock;
            // Everything below touches views and fragment state, so it is posted to mHandler and
            // not run on the thread that delivered the result.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        presenceLayout.setViewers(result.avatars);
                        Map<Integer, AvatarEntry> viewers = result.avatars;
                        if (viewers != null && !viewers.isEmpty()) {
                            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                        }
                        // This switch uses the enum ordinal, so it depends on the declaration
                        // order of SyvoTroManager.Operation. Reordering or inserting constants
                        // silently sends results to the wrong branch. Per the log text, 2 handles
                        // acquireLock, 3 releaseLock, 4 the note update and 0 a lock status check.
                        switch (operation.ordinal()) {
                            case 2: {
                                // The fragment may have detached while the acquire request was in
                                // flight. A lock won at that point is released again and not left
                                // held. lockCallback is passed so the release result comes back to
                                // the release branch.
                                if (!isAttachedToActivity()) {
                                    disableLockFlow();
                                    if (status == SyvoTroManager.LockResult.SUCCESS) {
                                        LOG.debug("lock: acquireLock succeeded but activity dead, release the lock: count = "
                                                + acquireCount);
                                        getAccount().getLinkedNotebookHelper()
                                                .releaseLock(getNoteGuid(), linked, businessNote, lockCallback);
                                    } else {
                                        LOG.error("lock: acquireLock failed but activity dead,"
                                                + String.valueOf(status), result.error);
                                    }
                                    return;
                                }
                                // When restoring from saved state the note is already on screen.
                                // Success then neither tracks a new lock nor relaunches the note.
                                boolean fromSavedInstance = comingFromSavedInstance;
                                boolean launchNote;
                                boolean showError;
                                if (status == SyvoTroManager.LockResult.SUCCESS) {
                                    LOG.debug("lock: acquireLock succeeded: count = " + acquireCount
                                            + " comingFromSavedInstance = " + fromSavedInstance);
                                    lockRenewBy = result.note.getLockRenewBy();
                                    if (!hasPendingAttachments() && !fromSavedInstance) {
                                        Tracker.trackEvent("note", "note_lock", "note_locked", 0L);
                                        // If the server USN is ahead and the local copy is not
                                        // dirty, the note is refreshed first. This path returns
                                        // without calling scheduleLockCheck, and periodic checking
                                        // resumes in the update branch through isLockCheckNeeded.
                                        // acquireCount is bumped here because the increment
                                        // further down is skipped.
                                        if (result.isRemoteNewer()) {
                                            if (!result.conflicted) {
                                                acquireCount++;
                                                LOG.debug("lock: acquireLock note is not dirty, can update");
                                                updateProgressMessage(R.string.note_updating_progress);
                                                getAccount().getLinkedNotebookHelper().updateLocalNote(getNoteGuid(), linked,
                                                        notebookGuid, notebookRestrictions, businessNote, lockCallback);
                                                return;
                                            }
                                            // A dirty note is not updated from the server.
                                            // Execution falls through and the local copy is
                                            // launched as is.
                                            LOG.warn("lock: acquireLock note dirty, we cannot update");
                                        } else {
                                            LOG.debug("lock: acquireLock usn is current");
                                        }
                                        LOG.debug("lock:launch note set");
                                        launchNote = true;
                                    } else {
                                        launchNote = false;
                                    }
                                    LOG.debug("lock: acquireLock launched runnable");
                                    acquireSyvoTro(false);
                                    acquireCount++;
                                    showError = false;
                                } else if (status == SyvoTroManager.LockResult.ERROR_ALREADY_LOCKED) {
                                    if (!hasPendingAttachments()) {
                                        LOG.debug("lock: user did not get the lock");
                                        if (lockHolder != null && lockHolder.note.isSetLockHolderUserId()) {
                                            lockHolderId = lockHolder.note.getLockHolderUserId();
                                        }
                                        showAlreadyLockedDialog();
                                    } else {
                                        LOG.warn("lock: user lost the lock after acquiring it");
                                        disableLockFlow();
                                        // The lock was lost after it had been held. Lock handling
                                        // stops and a toast is shown, but the open note is left as
                                        // is.
                                        ToastUtils.showWithGravity(R.string.note_lock_lost_toast, Toast.LENGTH_LONG, Gravity.CENTER);
                                    }
                                    showError = false;
                                    launchNote = false;
                                } else if (status != SyvoTroManager.LockResult.ERROR_PERMISSION
                                        && status != SyvoTroManager.LockResult.ERROR_NOT_FOUND
                                        && status != SyvoTroManager.LockResult.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", acquireLock error:" + String.valueOf(status)
                                            + " acquire count = " + acquireCount);
                                    // Without a lock the lock flow is abandoned, but the note
                                    // still opens (unless restoring). An error toast appears only
                                    // if the fragment is resumed.
                                    if (!hasPendingAttachments()) {
                                        disableLockFlow();
                                        if (!fromSavedInstance) {
                                            LOG.debug("lock:launch note set");
                                            launchNote = true;
                                        } else {
                                            launchNote = false;
                                        }
                                        showError = isResumed();
                                    } else {
                                        // A lock already held survives transient errors until
                                        // lockRenewBy passes. Only then is the lock flow disabled.
                                        long currentTimeMillis = System.currentTimeMillis();
                                        LOG.debug("lock: current time =" + currentTimeMillis + " expire time = "
                                                + lockRenewBy);
                                        if (currentTimeMillis >= lockRenewBy) {
                                            LOG.debug("lock: expired disabling lock flow");
                                            disableLockFlow();
                                        } else {
                                            LOG.debug("lock: still valid, continuing");
                                        }
                                        showError = false;
                                        launchNote = false;
                                    }
                                } else {
                                    // Permission, not-found and EDAM errors are treated as final:
                                    // the lock flow is disabled whether or not the lock was held.
                                    LOG.debug("lock:" + String.valueOf(operation) + ", acquireLock non recoverable error:"
                                            + String.valueOf(status));
                                    disableLockFlow();
                                    if (!hasPendingAttachments()) {
                                        if (!fromSavedInstance) {
                                            LOG.debug("lock:launch note set");
                                            launchNote = true;
                                        } else {
                                            launchNote = false;
                                        }
                                        showError = true;
                                    } else {
                                        showError = false;
                                        launchNote = false;
                                    }
                                }
                                betterRemoveDialog(3379);
                                // reloadNote is skipped while isFinishing, and launchNotePending
                                // is cleared, so a closing editor does not reopen the note.
                                if (launchNote && !isFinishing) {
                                    launchNotePending = true;
                                    initLockedNote();
                                } else {
                                    launchNotePending = false;
                                }
                                // The error toast is suppressed for read-only members of a shared
                                // notebook, where failing to lock is expected.
                                if (showError && !(!TextUtils.isEmpty(sharedNotebookGuid)
                                        && getVelviTraRole() == MemberRole.MEMBER_READ.getRole())) {
                                    ToastUtils.showWithGravity(R.string.note_lock_failed_toast, Toast.LENGTH_LONG, Gravity.CENTER);
                                }
                                break;
                            }
                            case 3:
                                if (status == SyvoTroManager.LockResult.SUCCESS) {
                                    LOG.debug("lock: releaseLock succeeded: count = " + acquireCount);
                                } else {
                                    LOG.debug("lock: releaseLock error: count = " + acquireCount
                                            + " , " + String.valueOf(status));
                                }
                                // Every release result ends the lock flow, whether or not it
                                // succeeded.
                                disableLockFlow();
                                break;
                            case 4:
                                if (!isAttachedToActivity()) {
                                    LOG.debug("lock:update note returned but activity dead");
                                    return;
                                }
                                // The update result always clears both the dialog and the progress
                                // dialog. The note is reloaded only on success.
                                betterRemoveDialog(3379);
                                hideProgressDialog();
                                if (status == SyvoTroManager.LockResult.SUCCESS) {
                                    Tracker.trackEvent("note", "note_lock", "note_updated", 0L);
                                    initLockedNote();
                                } else {
                                    ToastUtils.show(R.string.note_edit_lock_failed, Toast.LENGTH_LONG);
                                }
                                if (canAcquireLock()) {
                                    LOG.debug("lock: acquireLock launched runnable");
                                    acquireSyvoTro(false);
                                }
                                break;
                            // lockHolderId is reset on every status poll. The locked UI is redrawn
                            // only when the shown state differs from the server's, so repeated
                            // polls do not redraw it.
                            case 0: {
                                boolean showingLocked = isAccountMismatch();
                                lockHolderId = 0;
                                if (status == SyvoTroManager.LockResult.SUCCESS) {
                                    if (result.note.isSetLockHolderUserId()) {
                                        lockHolderId = result.note.getLockHolderUserId();
                                        if (!showingLocked) {
                                            refreshToolbar();
                                        }
                                        break;
                                    }
                                    if (showingLocked) {
                                        refreshToolbar();
                                    }
                                    if (result.isRemoteNewer()) {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                + ", no user has lock, but usn is behind client = " + result.localUsn
                                                + " server =" + result.note.getNoteUpdateSequenceNumber());
                                        // After the user dismisses the refresh prompt, later polls
                                        // that find the USN behind stay silent.
                                        if (!syvoTroState.updateLaterDismissed) {
                                            showLockBannerText();
                                            break;
                                        }
                                        LOG.debug("user has dismissed refresh, continue ignoring updates");
                                        break;
                                    }
                                    LOG.debug("lock:" + String.valueOf(operation)
                                            + ", no user has lock client is up to date");
                                    break;
                                }
                                // As in the acquire branch, only permission, not-found and EDAM
                                // errors stop further checks. Other errors leave polling running,
                                // and onLockStatusError is called in both cases.
                                if (status != SyvoTroManager.LockResult.ERROR_PERMISSION
                                        && status != SyvoTroManager.LockResult.ERROR_NOT_FOUND
                                        && status != SyvoTroManager.LockResult.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:"
                                            + String.valueOf(status));
                                } else {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:"
                                            + String.valueOf(status) + ", disabling lock check");
                                    disableLockFlow();
                                }
                                hideSyvoTroBanner();
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        LOG.error(e, e);
                    }
                }
            });
        }
    };

    private boolean isDestroyed = false;

    boolean shouldSaveOnExit = false;

    protected boolean isReminderSet = false;

    /**
     * The scheduler may fire off the UI thread, so the refresh hops to it. The attachment check
     * drops a refresh that lands after the fragment has detached.
     */
    protected NoteChangeTracker toolbarUpdater = new NoteChangeTracker(new Runnable() {
        @Override
        public void run() {
            ((EvernoteFragmentActivity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        refreshToolbar();
                    }
                }
            });
        }
    });


    protected Uri resultUri = null;
    protected long lastPicId = -1;
    protected FormattingToolbarManager toolbarController;
    public NoteDraft draft = null;

    protected int requestCode = -1;

    protected boolean hasUnsavedChanges = false;
    protected boolean isTextDirty = false;
    protected CountDownLatch initLatch = new CountDownLatch(1);

    protected boolean isEditInProgress = false;
    protected boolean exitRequested = false;
    private int pendingCount = 0;
    private boolean hasPendingSave = false;
    private final Object actionLock = new Object();
    private int retryCount = 0;
    protected Dialog currentDialog = null;
    private NoteAttachmentDialog.AttachType pendingAttachmentType = null;
    protected boolean addressPending = false;
    protected ComposerTitleHelper attachmentHelper = null;
    protected boolean highlightingAttachFile = false;
    private int geocoderRetries = 0;

    private boolean isFirstLaunch = true;
    protected LocationManager locationManager = null;
    protected boolean isLocationRequested = false;

    protected boolean canShowMenu;
    private boolean isCameraOpen = false;
    private boolean hasMenu = false;

    /**
     * The default camera action.
     */
    protected NoteAttachmentDialog.AttachType attachmentChoice = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
    protected volatile boolean actionDeferred;
    protected boolean audioStopPending;
    protected RecordingTimerController actionBarHelper;
    private boolean isAccountSwitching;
    private Intent storedIntent;
    protected boolean launchFlag;

    /**
     * location listener
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (NoteLocationUpdater.isBetterLocation(location, currentLocation)) {
                currentLocation = location;
                // Location accuracy is in meters. Once a fix is within 75 m, updates stop and the
                // handler is told, so later fixes are ignored.
                if (currentLocation.hasAccuracy() && currentLocation.getAccuracy() <= 75) {
                    disableLocationReceiver2();
                    mHandler.sendEmptyMessage(205);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // not implemented
        }

        @Override
        public void onProviderDisabled(String provider) {
            // not implemented
        }
    };

    private boolean homeClicked = false;
    protected HashSet<Integer> activeDialogIds = new HashSet<>();

    private BroadcastReceiver sdCardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.info("SDCardEvent - Action: " + intent.getAction());
            // The three branches keep 829 and 826 from showing together. An unmount removes 829
            // before showing 826, and a still-mounted event clears both.
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (SdCardManager.isRelevantUnmountIntent(intent)) {
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        }
    };

    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;
    protected boolean attachmentsLoaded = false;

    KeyboardUtils.InputMethodBridge inputMethodManager = null;

    private LazyValue<AudioManager> audioManagerProvider = new LazyValue<AudioManager>() {
        @Nullable
        @Override
        protected AudioManager compute() {
            if (mActivity != null) {
                return SystemServices.getAudioManager(mActivity);
            } else if (appContext != null) {
                return SystemServices.getAudioManager(appContext);
            } else {
                LOG.warn("getAudioService - mActivity/mContext is null; null is going to be returned");
                return null;
            }
        }
    };

    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            monitorPhoneState();
        }
    };

    protected boolean exitPending = false;

    public final Object saveLock = new Object();

    protected final NoteEditor actionBarHost = createDraftCallback();
    protected Runnable pendingRunnable = null;

    private final View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            // Discard goes through the unsaved-changes check instead of leaving directly.
            if (id == R.id.discard) {
                Tracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxDiscard", 0L);
                checkUnsavedChangesBeforeExit();
            } else if (id == R.id.save) {
                handleSave2();
            } else if (id == R.id.upgrader_text) {
                cachedTitle = null;
                // Only DraftNote drafts carry a source id. A "web.clip" source app or source id 1
                // share one message, ids 2 to 4 each get their own, and any other id leaves
                // cachedTitle null, so no dialog is shown.
                if (draft != null && (draft instanceof DraftNote)) {
                    String sourceApp = draft.getMetaInfo().getSourceApplication();
                    Integer sourceId = ((DraftNote) draft).getSourceId();

                    if ("web.clip".equals(sourceApp) || (sourceId != null && sourceId == 1)) {
                        cachedTitle = appContext.getString(R.string.read_only_source_prefix) + " " + appContext.getString(R.string.read_only_source_web_clipper) + " " + appContext.getString(R.string.read_only_source_suffix);
                    } else if (sourceId != null) {
                        switch (sourceId) {
                            case 2:
                                cachedTitle = appContext.getString(R.string.read_only_source_prefix) + " " + appContext.getString(R.string.read_only_source_other_app) + " " + appContext.getString(R.string.read_only_source_suffix);
                                break;
                            case 3:
                                cachedTitle = appContext.getString(R.string.read_only_source_prefix) + " " + appContext.getString(R.string.read_only_source_scanner) + " " + appContext.getString(R.string.read_only_source_suffix);
                                break;
                            case 4:
                                cachedTitle = appContext.getString(R.string.read_only_source_prefix) + " " + appContext.getString(R.string.read_only_source_third_party) + " " + appContext.getString(R.string.read_only_source_suffix);
                                break;
                        }
                    }

                    if (cachedTitle != null) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "nonRichReasonClicked", 0L);
                        betterShowDialog(3396);
                    }
                }
            }
        }
    };
    private final TextWatcher bodyTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            isTextDirty = true;
            updateSaveTime();
            updateTitleView();
            // A null Editable counts as empty here. Message 207 is only sent while addressPending
            // is set.
            if (addressPending && (s == null || s.length() <= 0)) {
                mHandler.sendEmptyMessage(207);
            }
        }

    };
    public BroadcastReceiver stopAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // This only acts while actionDeferred is set. Both branches cancel editing. When the
            // keyguard is up, the flags also ask for an exit once the save finishes.
            if (actionDeferred) {
                setResultCode(0);
                KeyguardManager km = SystemServices.getKeyguardManager(appContext);
                LOG.debug("is keyguard up=" + km.inKeyguardRestrictedInputMode());
                if (km.inKeyguardRestrictedInputMode()) {
                    LOG.debug("mStopAudioReceiver.onReceive() activity is paused so save and exit");
                    audioStopPending = true;
                    exitAfterSave = true;
                    stopAudioRecording();
                } else {
                    LOG.debug("mStopAudioReceiver.onReceive() activity is visible so only save");
                    stopAudioRecording();
                }
            }
            LOG.debug("mStopAudioReceiver - result code=" + getResultCode());
        }
    };

    private final View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showProgressDialog2(3415);
            PreferenceUtils.setPreference(mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat");
            boolean saveCalled = saveIntermediate2(false, false, new NoteDraft.SaveCallback() {

                @Override
                public void onComplete() {

                    // The callback may arrive after the fragment has been detached. It is posted
                    // to mHandler, and the dialog is hidden only while still attached.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (isAttachedToActivity()) {
                                hideProgressDialog();
                            }
                        }
                    });
                }

            });

            // When saveIntermediate2 returns false, the dialog is hidden right away instead of
            // waiting for onComplete.
            if (!saveCalled) {
                hideProgressDialog();
            }

        }

    };
    private int postItCount = 0;
    private boolean postItLogoAttached = false;

    private boolean attachPdf(String pdfPath) {
        File f = new File(pdfPath);
        if (!f.exists()) {
            LOG.error("NewNoteFragment:multishotcamera pdf file does not exist:" + pdfPath);
            return false;
        }
        Uri uri = Uri.fromFile(f);
        // The result is treated as a status or a size. 0 means an empty file, -1 leads to the
        // paywall, -2 fails silently, and any other value is used as the byte size.
        long quota = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), uri, getElapsedTime(), isLinked());

        if (quota == 0) {
            LOG.error("NewNoteFragment:multishotcamera pdf file size == 0 , ignoring");
            return false;
        } else if (quota == -1) {
            enforcePaywall(uri);
            return false;
        } else if (quota == -2) {
            return false;
        }
        if (!isWithinSizeLimit(quota)) {
            betterShowDialog(3416);
            return false;
        }

        String name = f.getName();
        String mimeType = "application/pdf";
        // The size is counted before the attachment is queued, so later quota checks include it.
        addNoteAttachmentSize2(mimeType, quota);
        queueAttachment(uri, 10, name, mimeType, quota);

        return true;

    }

    private void fetchLatestVersion(Account2 account, String noteGuid, String notebookGuid, boolean isLinked)
            throws Exception {
        LOG.debug("getLatestVersion notebookGuid=" + notebookGuid + " noteGuid=" + noteGuid + " linked=" + isLinked);

        // The dialogs are posted to mHandler, so they are shown on that handler's thread whichever
        // thread calls this method.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog2(3408);
            }
        });

        // Linked and personal notes are refreshed through different calls. The second dialog
        // appears only when the refresh reports changed data.
        boolean dataChanged = isLinked
                ? account.getNoteProvider().downloadLinkedNote(noteGuid)
                : account.getNoteProvider().syncNote(noteGuid, false);
        if (dataChanged) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog2(3394);
                }
            });
        }

        // A sync is requested whether or not the data changed.
        SyncService.requestSync(Evernote.getAppContext(), null, "getLatestVersion" + getClass().getName());
    }

    private io.reactivex.Completable attachFile3(final Attachment attachment, String[] sizeStyles, String[] centerStyles) {
        return composer.addAttachmentWhenReady(attachment, sizeStyles, centerStyles).andThen(new io.reactivex.CompletableSource() {
            @Override
            public void subscribe(io.reactivex.CompletableObserver observer) {
                // A null attachment skips tracking but still updates the save time and completes
                // the observer.
                if (attachment != null) {
                    Tracker.trackAction("split_test_action", "DRDNOTE_26006_DocSearchAttachCopy", "file_attached_" + attachment.mime);
                }
                NewNoteFragment.this.updateSaveTime();
                observer.onComplete();
            }
        });
    }

    @NonNull
    private Intent getManipulateIntent2() {
        // Falls back to the hosting activity's intent when no intent was set on the fragment.
        Intent intent = mIntent != null ? mIntent : ((EvernoteFragmentActivity) mActivity).getIntent();
        String action = intent.getAction();
        NewNoteFragment.LOG.info("getManipulateIntent()::action=" + action);
        // Only an empty or dummy action is replaced, and the intent is changed in place, so later
        // readers see the new action. Note types without a case, such as 3, 6 and 10, keep the
        // action they had.
        if (TextUtils.isEmpty(action) || action.equals("com.obnevio.scannable.action.DUMMY_ACTION")) {
            switch (IntentParser.from(intent).getNoteType()) {
                case 0:
                    action = "com.obnevio.scannable.action.CREATE_NEW_NOTE";
                    break;
                case 1:
                    action = "com.obnevio.scannable.action.NEW_SNAPSHOT";
                    break;
                case 2:
                case 5:
                    action = "com.obnevio.scannable.action.NEW_VOICE_NOTE";
                    break;
                case 4:
                    action = "com.obnevio.scannable.action.EDIT_NOTE";
                    break;
                case 7:
                    action = "com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE";
                    break;
                case 8:
                    action = "com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case 9:
                    action = "com.obnevio.scannable.action.CREATE_NEW_NOTE_REMINDER";
                    break;
                case 11:
                    action = "com.obnevio.scannable.action.NEW_POST_IT_NOTE";
                    break;
                case 12:
                    action = "com.obnevio.scannable.action.NEW_BUSINESS_CARD_NOTE";
                    break;
            }
            intent.setAction(action);
        }
        return intent;
    }

    private void attachNextFromQueue() {
        // poll does not block. An empty queue ends the chain by saving if a save is pending.
        SharedItem item = attachmentQueue.poll();
        if (item != null) {
            // The quota check uses the running total baseByteCount + attachmentBaseSize, so each
            // queued item is measured against what came before it.
            long quota = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), item.uri, baseByteCount + attachmentBaseSize, isLinked());
            addAttachmentFromUri(item.uri, 4, item.mimeType, quota);
        } else {
            saveIfPending();
        }
    }

    private void appendOcrImage(String hash) {
        if (TextUtils.isEmpty(hash) || ocrImages == null || ocrImages.size() == 0) {
            return;
        }
        OcrImage image = ocrImages.get(hash);
        if (image == null) {
            return;
        }
        // Recognized text is inserted with a trailing newline. An image without text moves
        // straight on to the next queued item.
        if (!TextUtils.isEmpty(image.getText())) {
            StringBuilder text = new StringBuilder(image.getText());
            text.append("\n");
            composer.insertTextWhenReady(text.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError((io.reactivex.functions.Consumer<Throwable>) throwable -> {
                        LOG.error("error adding ocr image", throwable);
                    }).onErrorComplete().subscribe(() -> {
                attachNextFromQueue();
            });
        } else {
            attachNextFromQueue();
        }
    }

    private void releaseResources() {
        // Every step shares one try. An exception is logged, not rethrown, and it skips the steps
        // after it.
        try {
            unregisterStopReceiver();
            if (sdCardReceiver != null) {
                // The receiver is unregistered only while isAccountSwitching is set. The field is
                // cleared either way, so a second call skips this block.
                if (isAccountSwitching) {
                    ((EvernoteFragmentActivity) mActivity).unregisterReceiver(sdCardReceiver);
                }
                sdCardReceiver = null;
            }
            unregisterSyncReceiver();
            if (headerView != null) {
                headerView.unregisterChangeReceiver();
            }
            if (locationManager != null) {
                disableLocationReceiver2();
            }
        } catch (Exception e) {
            LOG.error(e, e);
        }
    }

    private void attachPostItLogo() {
        // A logo is added at most once per new note, and only after at least one post-it has been
        // counted.
        if (isNewNote && postItCount > 0 && !postItLogoAttached) {

            Uri uri = Uri.withAppendedPath(ScannableUris.contentUri, "postitlogo");
            long quota = FileUtils2.checkQuotaForUpload(appContext,
                    getAccount().getAccountInfo(), uri, getElapsedTime(), isLinked());
            if (quota == -1) {
                return;
            } else if (quota == -2) {
                return;
            }
            if (!isWithinSizeLimit(quota)) {
                betterShowDialog(3416);
                return;
            }

            try {
                // The flag is set before the attachment is created, so a repeat call never adds a
                // second logo, even when creation throws.
                postItLogoAttached = true;
                Attachment attachment = new Attachment(appContext, uri, 1, null, "image/png",
                        quota, null, null);
                composer.focusLastRvg();
                attachFile3(attachment, HandwritingUtils.imageSizeStyles, HandwritingUtils.textCenterStyles).subscribe();
            } catch (IOException e) {
                LOG.error("Failed to create attachment", e);
            }

        }
    }

    private void pickContent(String type) {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Lets the picker return several items. The result arrives with request code 103.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.setType(type);
        StorageMigrationJob.pauseService();
        startActivityForResult(intent, 103);
    }

    private boolean isWithinSizeLimit(long quota) {
        long limit = getNoteSizeLimit();
        // Caps the combined size at 104857600 bytes, which is 100 x 1024 x 1024. For example, 90
        // MiB from getNoteSizeLimit plus a 12 MiB file gives 102 MiB, which is rejected.
        return limit + quota <= 104857600;
    }

    private void unregisterStopReceiver() {
        if (mActivity != null && broadcastReceiver != null) {
            ((EvernoteFragmentActivity) mActivity).unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    public static Uri getEnmlUri(final Bundle data) {
        Uri uri = null;
        // A null bundle throws a NullPointerException here, which is caught. Both that case and a
        // failed unparcel return null.
        try {
            uri = data.getParcelable("EXTRA_ENML");
        } catch (Exception e) {
            LOG.error("getSourceENMLUri failed::", e);
        }
        return uri;
    }

    private boolean isSnapshotAction(final Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        // These are the camera-based creation actions. A null intent is never a snapshot.
        return "com.obnevio.scannable.action.NEW_SNAPSHOT".equals(action)
                || "com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)
                || "com.obnevio.scannable.action.NEW_POST_IT_NOTE".equals(action)
                || "com.obnevio.scannable.action.NEW_BUSINESS_CARD_NOTE".equals(action);
    }

    @Nullable
    private Position resolvePosition(@Nullable Position position) {
        // A missing or invalid position is replaced by one built from the last cached location.
        return position == null || !position.isValid() ? Position.fromLocation(cachedLocation) : position;
    }

    private void startNewChecklist2() {
        // This runs 350 ms later, by which time the fragment may be detached or the toolbar not
        // yet built. Either case returns without changes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToActivity()) {
                    return;
                }

                if (toolbarController.getToolbarView() == null) {
                    LOG.error("show() views not initialized, bailing");
                    return;
                }

                toolbarController.showAndHighlight(true);

                // Tomorrow is taken as now plus 24 hours in milliseconds, formatted as a short
                // date in the default locale.
                if (draft != null) {
                    // shows tomorrow's date
                    subtitleView.setText(String.format(((EvernoteFragmentActivity) mActivity).getString(
                            R.string.tutorial_todo_list_title_for_date),
                            DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)))));

                    // The body is replaced with a single to-do item, and the ink state is reset
                    // after it.
                    String enml = RichTextComposer.wrapEnml("<div><en-todo/></div>");

                    LOG.debug("startNewChecklist(): setRichText");
                    composer.setRichText(enml, null, draft.getMetaInfo(), null);
                    composer.resetInkState();

                    View focusView = composer.findFocus();
                    // The keyboard is only requested when the focused view is an EditText. A
                    // failure is logged, not rethrown.
                    if (focusView != null && focusView instanceof EditText) {
                        try {
                            AppHelper.setKeyboardFocus((EditText) focusView, 50);
                        } catch (Exception e) {
                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                        }
                    }
                }
            }
        }, 350);
    }

    private long mLastEditTime;
    protected long lastPicDateTaken;
    protected Runnable mOnDiscardAction;
    public NoteSource draftManager;
    private int updateSequenceNum;
    protected boolean attachmentDuplicate;
    private boolean awaitingCameraResult;
    boolean dismissedTour;
    private Intent savedIntent;
    public boolean hasChanges;
    private boolean savePending;
    protected Uri mResultUri = null;
    protected int pendingRequestCode = -1;
    private boolean cameraHandled = false;
    private boolean awaitingStoragePermission = false;
    protected HashSet<Integer> shownDialogs = new HashSet<>();

    /**
     * The dialog id picks the message and the cancel behaviour. Every dialog is indeterminate and
     * ignores touches outside it, and unknown ids fall back to the generic message.
     */
    private ProgressDialog createProgressDialog(int dialogId) {
        ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        switch (dialogId) {

            case 3415:
                progressDialog.setMessage(appContext.getString(R.string.note_saving_progress));
                progressDialog.setCancelable(false);
                return progressDialog;

            case 3394:
                progressDialog.setMessage(appContext.getString(R.string.opening_link_progress));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOG.debug("DLG_NOTE_OPEN_PROGRESS::onCancel");
                        // Finishing is skipped when the fragment is already finishing, so
                        // cancelling does not finish the activity twice.
                        if (!isFinishing) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;

            case 3408:
                progressDialog.setMessage(appContext.getString(R.string.note_progress_loading));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOG.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel");
                        if (!isFinishing) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;

            case 3413:
                progressDialog.setMessage(appContext.getString(R.string.note_progress_decrypting));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Cancelling interrupts the decrypt task and clears the field. A
                            // failure during cancellation is only logged.
                            if (decryptTask != null) {
                                decryptTask.cancel(true);
                                decryptTask = null;
                            }
                        } catch (Exception e) {
                            LOG.error("DLG_PROGRESS_DECRYPT::onCancel", e);
                        }
                    }
                });
                return progressDialog;

            case 3431:
                // This message is read through mActivity, which must be an
                // EvernoteFragmentActivity or the cast throws.
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.note_progress_please_wait));
                progressDialog.setCancelable(true);
                return progressDialog;

            case 3432:
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.note_editor_please_wait_progress));
                progressDialog.setCancelable(true);
                return progressDialog;

        }

        LOG.debug("getProgressDialog(): making dialog");
        progressDialog.setMessage(appContext.getString(R.string.generic_progress_please_wait));
        // The generic progress dialog can be cancelled only when notebookGuid is "DEFAULT_GUID". A
        // null notebookGuid makes it non-cancellable.
        progressDialog.setCancelable("DEFAULT_GUID".equals(notebookGuid));
        return progressDialog;
    }

    private boolean isComposerVisible() {
        if (composer != null && composer.getVisibility() == View.VISIBLE) {
            return true;
        }
        // The note counts as showing a composer when either the composer or the native composer is
        // visible.
        return nativeComposer != null && nativeComposer.getVisibility() == View.VISIBLE;
    }

    private UndoState getActionHandler() {
        // Returns null when there is no composer.
        return composer == null ? null : composer.getEditorState();
    }

    private boolean applyNotebookChange(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK && intent != null) {
            String nbGuid = intent.getStringExtra("EXTRA_NB_GUID");
            // TextUtils.equals treats two nulls as equal. Picking the same notebook returns false
            // and changes nothing.
            if (!TextUtils.equals(notebookGuid, nbGuid)) {
                setSourceUrl(nbGuid);
                linked = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                if (linked) {
                    // A missing permissions extra is read as 0 before it is converted to
                    // restrictions.
                    int perm = intent.getIntExtra("EXTRA_NB_PERMISSIONS", 0);
                    notebookRestrictions = NotebookFlags.toRestrictions(perm);
                } else {
                    notebookRestrictions = null;
                }
                // The account is taken from the result intent, so the note's metadata follows the
                // chosen notebook's account.
                Account2 nbAcct = ServiceLocator.accountManager().getAccountOrActive(intent);

                draftManager.getNoteMetadata().setUserId(nbAcct);
                setNotebookName2(notebookGuid, nbAcct);
                return true;
            }
        }
        return false;
    }

    private boolean isInCall2() {
        AudioManager audioManager = audioManagerProvider.get();
        // A null audio manager is treated as not being in a call.
        if (audioManager == null) {
            LOG.warn("isInCall - mAudioManagerLazyInitializer.get() returned null; returning false");
            return false;
        } else {
            return audioManager.getMode() == AudioManager.MODE_IN_CALL;
        }
    }
    
    // --------------------------------------------------
    // Note loading and saving
    // --------------------------------------------------

    private void saveNoteState(Bundle outState) {
        // Nothing happens unless the intermediate save reports success. The guid is written to the
        // bundle only when the bundle is non-null and isReadyToSave is false.
        if (saveIntermediate2(false, false, null)) {
            if (outState != null && !isReadyToSave()) {
                outState.putString("SI_GUID", draft.getMetaInfo().getGuid());
                outState.putBoolean("SI_IS_NEW_NOTE_EMPTY", false);
            }
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "saveContinueAuto", 1L);
            LOG.info("Note changed saving in instance");
            if (!hasChanges) {
                showNameToast();
            }
            // hasChanges is cleared after every successful save, so the name toast shows only when
            // it was already false before the save.
            hasChanges = false;
        }
    }

    private void checkLowMemoryState() {
        // The low-memory check runs only for a note with a guid when the mode is 1 and the setting
        // is enabled. In every other case an existing banner is removed.
        if (getNoteGuid2() != null && getAccount().getAccountInfo().getLowMemorySettings().getMode() == 1
                && getAccount().getAccountInfo().getLowMemorySettings().isEnabled()) {
            // A newer version already known locally shows the banner without any network request.
            if (getAccount().getSearchHelper().hasNewerVersion(getNoteGuid2(), linked)) {
                if (!hasVisibleBanner()) {
                    updateTopBanner2(true);
                }
                return;
            }

            // Otherwise compare the server's update sequence number with the local one
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Note edamNote = NoteSyncHelper.getInstance().downloadNote(getAccount(), getNoteGuid2());
                        int currentUsn = getAccount().getSearchHelper().getNoteUsn(getNoteGuid2(), linked);
                        LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (edamNote.getUpdateSequenceNum() > currentUsn));
                        final boolean showBanner = hasVisibleBanner();
                        // The banner is toggled only when its visibility disagrees with whether
                        // the server copy is newer. For example, a server USN of 12 against a
                        // local 10 with no banner shows it, and equal USNs with a banner hide it.
                        if (showBanner != edamNote.getUpdateSequenceNum() > currentUsn) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateTopBanner2(!showBanner);
                                }
                            });
                        }
                    } catch (Throwable t) {
                        LOG.error("checkLowMemoryState: fail", t);
                    }
                }
            }).start();
        } else if (hasVisibleBanner()) {
            updateTopBanner2(false);
        }
    }

    /**
     * Launches the page camera. Returns true if the camera activity was started.
     */
    private boolean launchPageCamera() {
        // This guard stops a second page camera launch while an earlier result is still
        // outstanding.
        if (awaitingCameraResult) {
            return false;
        }
        // The step is read before the try block so the catch can abort a tutorial that is waiting
        // for this camera.
        Tutorial.TutorialStep step = TutorialManager.INSTANCE.getCurrentTutorialStepImpl();

        try {
            addPinLockBonus(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
            MemoryUtils.dumpMemoryInfo();
            // New notes pass a null guid so the camera does not target an existing note.
            Intent intent = new MagicIntent.Builder().setNoteSize(getElapsedTime())
                    .setNoteGuid(isNewNote ? null : getNoteGuid())
                    .setAskForLocationPermission(PrefKeys.askLocationPermission.getValue()).build().createIntent(appContext);
            //mark this feature used, to let promotion card hidden.
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.PAGECAMERA, true);
            StorageMigrationJob.pauseService();
            // The result comes back under request code 111.
            startActivityForResult(intent, 111);
            // The flag is set only after startActivityForResult returns. The catch clears it so a
            // failed launch never blocks later attempts.
            awaitingCameraResult = true;
            Tracker.trackEvent("internal_android_show", "GoTakePageCamera", "", 0L);
            return true;
        } catch (Exception e) {
            // abort the tutorial if it was waiting for the camera to launch
            if (step != null && step.getId() == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT) {
                Tutorial tutorial = TutorialManager.INSTANCE.getCurrentTutorial();
                if (tutorial != null) {
                    tutorial.abort();
                }
            }
            LOG.error("exception launching page camera", e);
            ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
            mResultUri = null;
            awaitingCameraResult = false;
            return false;
        }
    }

    private boolean hasUnfinishedTutorialSteps() {
        // The loop runs over a copy of mLoadedTutorialSteps, so later changes to that map do not
        // affect it. Null steps are skipped.
        HashMap<Tutorial.TutorialStepId, Tutorial.TutorialStep> steps = new HashMap<Tutorial.TutorialStepId, Tutorial.TutorialStep>(mLoadedTutorialSteps);
        for (Map.Entry<Tutorial.TutorialStepId, Tutorial.TutorialStep> entry : steps.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isDone() && entry.getValue().isInteractive()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the multishot camera when it is available, otherwise the device's own camera app.
     */
    private void openCamera() {
        if (awaitingCameraResult) {
            return;
        }

        // When the feature is not visible, the user picks an existing image instead of using a
        // camera.
        if (!ServiceLocator.features().isFeatureVisible(appContext)) {
            pickContent("image/*");
            return;
        }

        boolean shouldUseMultiShotCamera =
                ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.MULTISHOT_CAMERA, null)
                        && ServiceLocator.features().isEnabledInContext(appContext);

        if (shouldUseMultiShotCamera) {
            try {
                addPinLockBonus(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
                MemoryUtils.dumpMemoryInfo();
                updateSmartNotebookSettings();
                //mark this feature used, to let promotion card hidden.
                TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.SNAPSHOT, true);
                final NotebookMetaData notebookMetaData = new NotebookMetaData(notebookGuid, null, linked, businessNote, mUseDefaultBusinessCardNotebook);
                final MagicIntent magicIntent = new MagicIntent.Builder().setNotebookMetaData(notebookMetaData)
                        .setTags(tagNames).setNoteSize(getElapsedTime())
                        .setNoteGuid(getNoteGuid()).setAskForLocationPermission(PrefKeys.askLocationPermission.getValue()).build();
                final Intent intent = magicIntent.createIntent(appContext);
                StorageMigrationJob.pauseService();
                // The multishot result comes back under request code 110.
                startActivityForResult(intent, 110);
                awaitingCameraResult = true;
                Tracker.trackPageView("/multishotCamera");
            } catch (Exception e) {
                LOG.error("exception launching multishot camera", e);
                ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
                mResultUri = null;
                awaitingCameraResult = false;
                return;
            }
            Tracker.trackEvent("internal_android_show", "GoTakeMultishotPicture", "", 0L);
        } else {
            // check Permission
            if (!PermissionManager.get().hasPermission(Permission.CAMERA)) {
                PermissionManager.get().requestPermissionAsyncInActivity(Permission.CAMERA, mActivity);
                return;
            }
            if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity);
                awaitingStoragePermission = true;
                return;
            }
            Intent intent = new Intent();
            try {
                //do assignment only when we call this normal camera
                mResultUri = AppHelper.createSnapshotNoteUri(true);
                // When no snapshot Uri can be created, a toast is shown and the camera is not
                // started.
                if (mResultUri == null) {
                    ToastUtils.show(R.string.camera_photo_not_added, Toast.LENGTH_LONG);
                    return;
                }
                LOG.info("handleSnapshot()::mResultUri" + mResultUri);
            } catch (Exception e) {
                // ignored, the camera is launched anyway
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mResultUri);

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                StorageMigrationJob.pauseService();
                startActivityForResult(intent, 102);
                Tracker.trackPageView("/phoneCamera");
                // After the camera starts, the newest image row is read off the UI thread, with
                // the highest _ID first. Its id and date taken are then stored through mHandler so
                // the fields are written on the handler's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Cursor cur = null;
                        try {
                            cur = Evernote.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{android.provider.MediaStore.Images.ImageColumns._ID,
                                            MediaStore.Images.ImageColumns.DATE_TAKEN}, null, null,
                                    MediaStore.Images.ImageColumns._ID + " DESC , " + MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
                            // An empty or null cursor leaves lastPicId and lastPicDateTaken as
                            // they were.
                            if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
                                final long id = cur.getLong(0);
                                final long date = cur.getLong(1);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastPicId = id;
                                        lastPicDateTaken = date;
                                        LOG.debug("startSnapshot()::mLastPicId=" + lastPicId + "::mLastPicDateTaken=" + lastPicDateTaken);
                                    }
                                });
                            }

                        } catch (Exception e) {
                            //ignored
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }

                    }
                }).start();
            } catch (Exception e) {
                LOG.error("exception launching normal camera", e);
                ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
                mResultUri = null;
                return;
            }

            Tracker.trackEvent("internal_android_show", "GoTakePicture", "", 0L);
        }

    }

    private void handleErrorClose() {
        betterRemoveDialog(3387);

        exitNote();

        // mErrorCloseApp is kept across recreation through @State. The process is killed on
        // mHandler 1000 ms after exitNote runs, not immediately.
        if (mErrorCloseApp) {
            LOG.warn("Killing Evernote process");
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ServiceLocator.evernoteProcess().terminate();
                }

            }, 1000);
        }
    }

    private void adjustEditorHeight(int displayWidth) {
        // The padding is reapplied only when the width differs from the last one applied. A null
        // composer skips this call without recording the width, so the next call tries again.
        if (displayWidth != displayMode && composer != null) {
            displayMode = displayWidth;

            composer.setHorizontalPadding(displayWidth);
            ViewGroup contentContainer = ((ViewGroup) this.contentContainer.findViewById(R.id.new_note_content_column));
            int count = contentContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = contentContainer.getChildAt(i);
                // Only children that are not toolbars get the horizontal padding, and their
                // vertical padding is reset to 0.
                if (isNonToolbarId(child.getId())) {
                    child.setPadding(displayWidth, 0, displayWidth, 0);
                }
            }
        }
    }

    /**
     * This holds the last width applied by adjustEditorHeight. It starts at 0, so a first call
     * with width 0 does nothing.
     */
    private int displayMode;

    private void processLaunchIntent() {
        trackLaunchIntent();

        // Initialize from intent
        Intent intent = getManipulateIntent2();
        String action = intent.getAction();
        super.handleIntent(intent);

        // Local notes get -1 as their update sequence number. Other notes take it from the intent
        // and default to 0 when it is absent.
        updateSequenceNum = isNewNote ? -1 : intent.getIntExtra("USN", 0);
        LOG.debug("handleIntent(): mUSN set to " + updateSequenceNum);
        LOG.debug("handleIntent: " + Log2.describeIntent(intent));

        // EDIT and VIEW open the existing note without passing the intent, UPDATE passes the
        // intent, and a valid public note URL also opens an existing note. Anything else creates a
        // new note. addressPending is cleared only on the existing-note paths.
        if ("com.obnevio.scannable.action.EDIT_NOTE".equals(action) || "com.obnevio.scannable.action.VIEW_NOTE".equals(action)) {
            addressPending = false;
            initExistingNote2(null);
        } else if ("com.obnevio.scannable.action.UPDATE_NOTE".equals(action)) {
            addressPending = false;
            initExistingNote2(intent);
        }

        // Check for a public URL
        else if (PublicNoteUrl.isValidUri(intent.getData())) {
            addressPending = false;
            initExistingNote2(null);
        } else {
            initNewNote2(intent);
        }
        loadPostItSettings();
        highlightingAttachFile = intent.getBooleanExtra("extra_highlight_attachment", false);
        // When the highlight flag is set, dialog 3437 is shown as soon as the intent is handled.
        if (highlightingAttachFile) {
            LOG.debug("handleIntent - mIsHighlightingAttachFileFlow is true");
            betterShowDialog(3437);
        }
    }

    private boolean isNoteEmpty() {
        // This requires a non-null composer.
        return composer.isEmpty();
    }

    private void attachToNote(final Attachment attachment, boolean annotate) {
        try {
            Uri uri = attachment.getUri();
            // The attachment is copied into a unique local file, and that file's Uri is what the
            // markup activity opens. The modification time is recorded right after the copy.
            mResultUri = AppHelper.createTempFileUri(attachment.fileName, attachment.mime, true);
            FileDescriptor fileDescriptor = ((EvernoteFragmentActivity) mActivity).getContentResolver()
                    .openFileDescriptor(uri, "r").getFileDescriptor();
            FileUtils2.copyStreamToFile(new FileInputStream(fileDescriptor), new File(mResultUri.getPath()));
            mLastEditTime = FileUtils2.getLastModified(mResultUri);
            Intent markupIntent = new Intent();
            ServiceLocator.accountManager().putAccountIntentExtra(markupIntent, getAccount());
            markupIntent.setClass(mActivity, MarkupPDFActivity.class);
            boolean isPremium = ServiceLocator.features()
                    .isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount());
            markupIntent.putExtra("is_evernote_premium", isPremium);
            // A read-only view opens in annotate or view-with-annotate mode depending on annotate.
            // An editable view always opens without annotation.
            if (isReadOnlyView()) {
                markupIntent.setAction(annotate ? "com.evernote.ANNOTATE_PDF_ACTION" : "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
            } else {
                markupIntent.setAction("com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION");
            }
            markupIntent.setDataAndType(mResultUri, attachment.mime);
            // Only existing notes pass their guid to the markup activity.
            if (!isNewNote) {
                markupIntent.putExtra("NOTE_GUID", getNoteGuid());
            }
            // The free-trial length comes from config and defaults to 3.
            markupIntent.putExtra("pdf_free_trial_time", ConfigManager.getInstance().getValue("pdf_free_trial_time", Integer.valueOf(3)));
            addPinLockBonus(PinLockHelper.PinLockBonus.ANNOTATE_PDF);
            startActivityForResult(markupIntent, 114);
            // attachmentUri is set only after the markup activity has started. Any failure,
            // including an unopenable Uri, is caught, shows a toast and clears mResultUri.
            attachmentUri = uri;
            ServiceLocator.tracker().trackEvent("note-annotated", "note-annotated_type", "pdf");
        } catch (Exception e) {
            TagLogger.verbose(e.getLocalizedMessage(), e);
            ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
            mResultUri = null;
        }
    }

    private Dialog createTourDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setPlacements(SpotlightDialog.Placement.dialogCenter());
        dlg.setCancelable(true);
        dlg.setClickAnywhereToDismiss(true);
        dlg.setTitle(R.string.ink_tour_title);
        dlg.setMessage(R.string.ink_tour_message);
        dlg.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                // Clicking anywhere removes dialog 3412 and records that the tour was dismissed.
                betterRemoveDialog(3412);
                dismissedTour = true;
            }
        });

        dlg.setActionText(R.string.ink_tour_action);
        Tracker.trackEvent("tour", "ink", "inkNavigation", 0L);
        return dlg;
    }

    private void showCommentItem(MenuItem comments) {
        // Comments are disabled while the title has focus or the account does not match.
        boolean enable = !headerTitle.hasFocus() && !isAccountMismatch();
        boolean visible = toolbarController != null && !toolbarController.isHidden();
        comments.setEnabled(enable);
        if (enable && visible) {
            comments.setIcon(R.drawable.redesign_vd_edit_a);
        } else {
            comments.setIcon(R.drawable.redesign_vd_edit_a);
        }
    }

    private static void trackEditorEvent(Account2 account, boolean enableCommonEditor) {
        // update at most every 3 days
        if (!PrefKeys.editorTracked.isOlderThan(TimeUnit.DAYS.toMillis(3))) {
            return;
        }

        PrefKeys.editorTracked.markNow();
        Tracker.trackSimpleEvent("internal_android", "Editor", (enableCommonEditor ? "ce" : "native") + "-" + account.getAccountInfo().getServiceLevel());
    }

    protected static final TagLogger LOGGER = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    private long lastEditTime;
    protected int tagOffset;
    protected String contentHash;
    private Intent pendingIntent2;
    protected boolean isSaving2 = false;
    protected Uri sourceUri = null;
    protected long sourceLength = -1L;
    protected ArrayList<String> attachmentPaths = null;
    protected boolean isDeletePending = false;
    boolean isJsEditTextInitialized = false;
    private boolean isPrepared = false;

    /**
     * Builds the spotlight tour over the list and checkbox toolbar buttons. The toolbar is shown
     * first when hidden, since the spotlights sit over its button views. Cancelling marks the tour
     * as dismissed.
     */
    private Dialog createComposerTutorial() {
        if (toolbarController.isHidden()) {
            toolbarController.showAndHighlight(isEditable);
        }
        toolbarController.scrollToCheckbox();
        toolbarController.validateControls();
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.setDrawOutline(false);
        View numberedList = this.toolbarController.getNumberedListButton();
        View bullet = this.toolbarController.getBulletButton();
        View checkbox = this.toolbarController.getCheckboxButton();
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, numberedList, numberedList.getId()));
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, checkbox, checkbox.getId()));
        RectSpotlightView.RectTarget spotlightTarget = new RectSpotlightView.RectTarget(mActivity, bullet, bullet.getId());
        dialog.attachSpotlight(spotlightTarget);
        // the last spotlight target is the one the callout is shown for
        dialog.setSpotlightTarget(spotlightTarget);
        dialog.setTitle(R.string.list_tutorial_title);
        dialog.setMessage(R.string.list_tutorial_message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /**
     *
     * @return true if unchanged
     */
    private boolean isAttachmentListUnchanged() {
        // True when there are no tag names (null or empty). Otherwise true only when tagNames
        // equals attachmentPaths element by element in the same order; a null attachmentPaths
        // gives false.
        return this.tagNames == null || this.tagNames.size() == 0 || this.tagNames.equals(this.attachmentPaths);
    }

    /*
     * Wrapper for the current dialog to make sure we don't call it and lose the
     * reference to a previous one
     */
    private Dialog setCurrentDialog(Dialog dialog) {
        currentDialog = dialog;
        return dialog;
    }

    /**
     * Sends one show event per launch, labelled by the intent action, or by the parsed note type
     * when the action is empty. Note types and actions not listed send nothing.
     */
    private void trackLaunchIntent() {
        EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
        Intent intent = activity.getIntent();
        String gwtAction = intent.getAction();
        LOGGER.info("trackIntent()::action=" + gwtAction);

        if (TextUtils.isEmpty(gwtAction)) {
            int noteType = IntentParser.from(intent).getNoteType();
            switch (noteType) {
                case 0:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/fresh", 0);
                    break;
                case 1:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/QSnapshot", 0);
                    } else {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/snapshot", 0);
                    }
                    break;
                case 2:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/voice", 0);
                    break;
                case 5:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/speech_to_text", 0);
                    break;
                case 7:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/attachment", 0);
                    break;
                case 8:
                    Tracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
                    break;
                // Types 9 and 10 are tracked only for quick notes.
                case 9:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/reminder", 0);
                    }
                    break;
                case 10:
                    if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                        Tracker.trackEvent("internal_android_show", getGAName(), "/quick_reminder", 0);
                    }
                    break;
                default:
                    break;
            }
        } else {
            if ("com.obnevio.scannable.action.CREATE_NEW_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/outside", 0);
            } else if ("com.obnevio.scannable.action.NEW_SNAPSHOT".equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSnapshot", 0);
                } else {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSnapshot", 0);
                }
            } else if ("com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
            } else if ("com.obnevio.scannable.action.NEW_VOICE_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oVoice", 0);
            } else if ("com.obnevio.scannable.action.NEW_SPEECH_TO_TEXT_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oSpeech_to_text", 0);
            } else if ("com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oAttachment_note", 0);
            } else if (Intent.ACTION_SEND.equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSend", 0);
                } else {
                    String mimeType = intent.getType();
                    if (!TextUtils.isEmpty(mimeType)) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "oSend-" + mimeType, 0);
                    }
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSend", 0);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(gwtAction)) {
                if (intent.getBooleanExtra("QUICK_NOTE", false)) {
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oQSendMlt", 0);
                } else {
                    String mimeType = intent.getType();
                    if (!TextUtils.isEmpty(mimeType)) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "oSendMlt-" + mimeType, 0);
                    }
                    Tracker.trackEvent("internal_android_show", getGAName(), "/oSendMlt", 0);
                }
            } else if ("com.obnevio.scannable.action.NEW_HANDWRITING".equals(gwtAction)) {
                Tracker.trackEvent("internal_android_show", getGAName(), "/oHandwriting", 0);
            }
        }
    }

    /*
     * Create the tutorial for the title field
     */
    private Dialog createTitleTutorial() {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, R.id.title));
        dialog.setTitle(R.string.title_tutorial_title);
        dialog.setMessage(R.string.title_tutorial_message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /**
     * True when the header title is empty or only whitespace.
     */
    private boolean isBodyEmpty() {
        return TextUtils.isEmpty(headerTitle.getText().toString().trim());
    }

    /**
     * Attaches the file to the note if it can be attached, otherwise ends the action.
     *
     * @param uri             The file URI.
     * @param type            The type of the file, like picture, voice,...
     * @param mimeType        MIME type info
     * @param lengthReturn    curent file size as returned from file system
     */
    @WorkerThread
    private boolean addAttachmentFromUri(Uri uri, int type, String mimeType, long lengthReturn) {
        if (canAttachFile2(uri, mimeType, lengthReturn)) {
            final String uriPath = null;
            addAttachment(uri, type, uriPath, mimeType, lengthReturn);
            return true;
        } else {
            endAction();
            return false;
        }
    }

    /*
     * Create the tutorial for the indent and outdent buttons
     */
    private Dialog createNotebookTutorial() {
        SpotlightDialog dialog = new SpotlightDialog(mActivity, this);
        dialog.setDrawOutline(false);
        View indent = this.toolbarController.getIndentButton();
        View outdent = this.toolbarController.getOutdentButton();
        dialog.attachSpotlight(new RectSpotlightView.RectTarget(mActivity, indent, indent.getId()));
        RectSpotlightView.RectTarget spotlightTarget = new RectSpotlightView.RectTarget(mActivity, outdent, outdent.getId());
        dialog.attachSpotlight(spotlightTarget);
        // the last spotlight target is the one the callout is shown for
        dialog.setSpotlightTarget(spotlightTarget);
        dialog.setTitle(R.string.indent_tutorial_title);
        dialog.setMessage(R.string.indent_tutorial_message);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dismissedTour = true;
            }
        });
        return dialog;
    }

    /*
     * Handle the response data from a multishot camera session
     */
    private void handleMultishotResult(Account2 account, Intent data, int resultCode, boolean showToastOnError) {
        // Cleared first so every return path below leaves the fragment no longer waiting on the
        // camera.
        awaitingCameraResult = false;

        Tutorial tutorial = TutorialManager.INSTANCE.getCurrentTutorial();
        Tutorial.TutorialStepId stepId = null;
        if (tutorial != null) {
            stepId = tutorial.currentStepId();
        }

        // Check result below
        if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null || data.getExtras().isEmpty()) {
            // If it was a tutorial, abort it
            if (stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT && tutorial != null) {
                tutorial.abort();
            }
            if (showToastOnError) {
                ToastUtils.show(R.string.camera_photo_not_added, Toast.LENGTH_SHORT);
            }
            return;
        }

        if (ServiceLocator.features().isMemoryLoggingEnabled()) {
            MemoryUtils.dumpMemoryInfo();
        }

        // the result may ask to open the album instead
        MagicResultIntent result = MagicResultIntent.wrap(data);
        // Opening the album hands off to the gallery and returns before the toolbar refresh and
        // any attachment work.
        if (result != null && result.isOpenAlbum()) {
            Intent album = new Intent(mActivity, GalleryMainActivity.class).putExtra("EXTRA_FROM_PAGE", "NewNoteFragment");
            startActivityForResult(album, 122);
            Tracker.trackSimpleEvent("note", "click_gallery", "taking_photo");
            return;
        }

        refreshToolbar();

        // A business card scan leaves the note instead of attaching anything: each card becomes a
        // contact note of its own.
        if (result.isBusinessCard()) {
            LOGGER.debug("Returning from business card scanning. Finishing activity.");
            for (MagicImageResult card : result.getImageResults()) {
                CardscanManagerHelper.scanCardIntoNote(appContext, account, Uri.fromFile(new File(card.getImagePath())));
            }
            exitNote();
            return;
        }

        // check for an intent containing the paths to the temporary files and PDF
        boolean hasPdf = (!TextUtils.isEmpty(result.getPdfFilePath()));
        // With neither a PDF nor an image-results extra, this returns without a toast and leaves
        // any tutorial step neither aborted nor completed.
        if (!hasPdf && !data.hasExtra("MAGIC_IMAGE_RESULTS")) {
            return;
        }

        List<MagicImageResult> images = result.getImageResults();
        if (images == null) {
            images = new ArrayList<>();
        }

        // An image-results extra with no images, and no PDF, counts as a failure: a toast is shown
        // and a waiting tutorial is aborted.
        if (!hasPdf && images.isEmpty()) {
            ToastUtils.show(R.string.camera_photo_not_added, Toast.LENGTH_SHORT);
            if (stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT && tutorial != null) {
                tutorial.abort();
            }
            return;
        }

        // Smart tag and post-it settings are loaded per account; either may be null, in which case
        // its handling is skipped.
        SmartNotebookSettingsActivity.SmartTagList smartTags = SmartNotebookSettingsActivity.SmartTagList.get(
                ((EvernoteFragmentActivity) mActivity).getAccount());
        postItInfoMap = PostItSettingsActivity.loadPostItInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());
        // Created so the duplicate checks below can run against tagNames.
        if (tagNames == null) {
            tagNames = new ArrayList<>();
        }
        ArrayList<String> enforcedTagsList = new ArrayList<>();
        String enforcedSourceUrl = null;
        boolean enforcedNotebookLinked = false;
        int pictureCount = 0;

        for (ImageResult systemImageResult : images) {
            String path = systemImageResult.getImagePath();
            File file = new File(path);
            if (file.exists()) {
                Uri attachmentUri = Uri.fromFile(file);

                String fileName = attachmentUri.getLastPathSegment();

                final long lengthReturn = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), attachmentUri,
                        getElapsedTime(), isLinked());
                // A result of 0 only logs an empty file and moves on to the next image. Any other
                // result that is not attached ends the loop, leaving the remaining images
                // unhandled: -1 enforces the paywall, -2 stops silently, and a size over the limit
                // shows the quota dialog.
                if (lengthReturn != 0) {
                    // -1 and -2 are special results of the quota check
                    if (lengthReturn == -1L) {
                        enforcePaywall(attachmentUri);
                    } else if (lengthReturn != -2L) {
                        if (isWithinSizeLimit(lengthReturn)) {
                            // smart tags handling
                            List<MagicTag> list;
                            // A missing tag list is treated as empty.
                            if (systemImageResult.getTags() != null) {
                                list = systemImageResult.getTags();
                            } else {
                                list = Collections.emptyList();
                            }

                            LOGGER.debug("smart tags list size returned:"
                                    + list.size() + " mTagInfoSettings = "
                                    + ((smartTags == null) ? "null" : smartTags.size()));

                            if (list.size() > 0 && smartTags != null) {
                                for (MagicTag magicTag : list) {
                                    LOGGER.debug("smart tags sticker id  = "
                                            + magicTag.getSmartTagValue());
                                    SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = smartTags.getInfo(magicTag.getSmartTagValue());
                                    if (smartTagInfo != null) {
                                        String smartTag = smartTagInfo.getTagName();
                                        // Tags are skipped when already collected in this call or
                                        // already on the note, so each tag name is added once.
                                        if (smartTag != null
                                                && !enforcedTagsList.contains(smartTag)
                                                && !tagNames.contains(smartTag)) {

                                            LOGGER.debug("smart tags adding tag  = "
                                                    + smartTag);
                                            enforcedTagsList.add(smartTag);
                                        }
                                        // Only the first smart tag with settings sets the notebook
                                        // for a new note; once enforcedSourceUrl is set, later
                                        // tags and images keep it.
                                        if (isNewNote && enforcedSourceUrl == null) {
                                            enforcedSourceUrl = smartTagInfo.getNotebookGuid();
                                            enforcedNotebookLinked = smartTagInfo.isNotebookLinked();
                                        }
                                    }
                                }
                            }
                            //post it handling
                            boolean showPostIt = false;
                            if (systemImageResult.getPostItData() != null) {
                                //sticker exists
                                LOGGER.debug("post it imageResult :"
                                        + systemImageResult.getPostItData() + " path = " + path);
                                if (postItInfoMap != null) {
                                    //map exists
                                    for (int pid : PostItSettingsActivity.postItIds) {
                                        if (systemImageResult.getPostItData().getValue() == pid) {
                                            //matched one in the map
                                            LOGGER.debug("post it bit imageResult = "
                                                    + pid
                                                    + " color = "
                                                    + PageCamPostIt.fromInt(pid).toString());
                                            //to get the settings
                                            PostItSettingsActivity.PostItInfo postItInfo = postItInfoMap.get(pid);
                                            if (postItInfo != null) {
                                                String postItTag = postItInfo.getTagName();
                                                if (postItInfo.getTagOn() && postItTag != null
                                                        && !enforcedTagsList.contains(postItTag)
                                                        && !tagNames.contains(postItTag)) {
                                                    LOGGER.debug("postit tags adding tag  = "
                                                            + postItTag);
                                                    enforcedTagsList.add(postItTag);
                                                }
                                                if (isNewNote && postItInfo.getNotebookOn()) {
                                                    LOGGER.debug("postit new note and notebook on");
                                                    // The first post-it with notebook on picks the
                                                    // notebook only when no smart tag already chose one
                                                    // in this call. After that, a later post-it replaces
                                                    // it only when indexDistance from the current
                                                    // sticker is negative. lastPostItValue is a field,
                                                    // so this ranking carries over into later camera
                                                    // results.
                                                    if (lastPostItValue == -1 && enforcedSourceUrl == null) {
                                                        LOGGER.debug("postit nb assigned: " + postItInfo.getNotebookName());
                                                        enforcedSourceUrl = postItInfo.getNotebookGuid();
                                                        enforcedNotebookLinked = postItInfo.getNotebookLinked();
                                                        lastPostItValue = postItInfo.getId();
                                                    } else if (lastPostItValue != -1) {
                                                        int comparison = PostItSettingsActivity.indexDistance(lastPostItValue, postItInfo.getId());
                                                        if (comparison < 0) {
                                                            LOGGER.debug("postit nb re-assigned: " + postItInfo.getNotebookName());
                                                            enforcedSourceUrl = postItInfo.getNotebookGuid();
                                                            enforcedNotebookLinked = postItInfo.getNotebookLinked();
                                                            lastPostItValue = postItInfo.getId();
                                                        } else {
                                                            LOGGER.debug("postit nb NOT re-assigned: current sticker =" + lastPostItValue + " other sticker =" + postItInfo.getId());
                                                        }
                                                    }
                                                } else {
                                                    LOGGER.debug("postit new note  = " + isNewNote +
                                                            " notebook on = " + postItInfo.getNotebookOn());
                                                }

                                                if (postItInfo.getReminderOn()) {
                                                    if (isNewNote) {
                                                        // On a new note, the reminder is set to now only
                                                        // when none exists, and listeners are told through
                                                        // onReminderChanged. On an existing note, an unset
                                                        // reminder gets an order time, a finished one is
                                                        // replaced by a fresh reminder, and a pending one,
                                                        // or one with only a done time, is left alone.
                                                        if (reminder.order == null) {
                                                            LOGGER.debug("postit: reminder imageResult on new note");
                                                            reminder.order = new Date();
                                                            refreshReminderUI();
                                                        } else {
                                                            LOGGER.debug("postit: reminder already imageResult on new note");
                                                        }
                                                    } else {
                                                        if (reminder.order == null && reminder.doneTime == null) {
                                                            LOGGER.debug("postit: reminder imageResult on old note");
                                                            reminder.order = new Date();
                                                        } else if (reminder.order != null && reminder.doneTime != null) {
                                                            LOGGER.debug("postit: reminder re-imageResult on old note");
                                                            reminder = new Reminder(new Date());
                                                        } else {
                                                            LOGGER.debug("postit: reminder cannot be imageResult on old note");
                                                        }
                                                    }
                                                }

                                            } else {
                                                LOGGER.debug("post it info is null map size = " + postItInfoMap.size());
                                                for (PostItSettingsActivity.PostItInfo item : postItInfoMap.values()) {
                                                    LOGGER.debug("   post it item =" + item.toString());
                                                }

                                            }
                                            // Set once the sticker value matches a known post-it
                                            // id, even when no settings exist for it, so the image
                                            // is still attached as a post-it.
                                            showPostIt = true;
                                        }
                                    }

                                } else {
                                    LOGGER.debug("post it map is null");
                                }
                            }//ends post it result handling.

                            // The size is recorded as JPEG even when the image is attached as a
                            // post-it.
                            addNoteAttachmentSize2("image/jpeg", lengthReturn);
                            // Post-it images become a separate attachment carrying the sticker
                            // colour as JSON in its extras; all other images are queued as plain
                            // JPEG attachments. Both count toward pictureCount.
                            if (showPostIt) {
                                if (isNewNote) {
                                    // Only new notes get the post-it content marker.
                                    contentHash = "postit";
                                }
                                try {
                                    Attachment attachment = new Attachment(appContext, attachmentUri, 9, fileName,
                                            "image/png", lengthReturn, null, null);
                                    attachment.appData = new Bundle();
                                    attachment.appData.putString("postit", HandwritingUtils.getColorJson(systemImageResult.getPostItData().getValue()));
                                    addAttachmentAsync(attachment, new String[]{""}, HandwritingUtils.textCenterStyles);
                                    postItCount++;
                                } catch (IOException e) {
                                    LOGGER.error("Failed to create post it attachment", e);
                                    ToastUtils.show(R.string.generic_error_try_again, Toast.LENGTH_LONG);
                                }
                            } else {
                                queueAttachment(attachmentUri, 1, fileName, "image/jpeg", lengthReturn);
                            }
                            pictureCount++;
                            continue;
                        }
                        //quota exceeded
                        betterShowDialog(3416);
                    }
                    // the remaining images are not handled
                    break;
                }
                LOGGER.warn("NewNoteFragment:multishotcamera file size == 0 , ignoring");
            } else {
                LOGGER.warn("NewNoteFragment:multishotcamera file does not exist:" + path);
            }//file exists
        }//for each image ends

        boolean changed = false;
        // The note's current tags are appended after the new ones, so the new tags come first.
        // tagNames is replaced only when updateTags reports a change.
        if (!enforcedTagsList.isEmpty()) {
            if (tagNames != null) {
                enforcedTagsList.addAll(tagNames);
            }
            //For explicit update tag
            headerView.setIsEditing(true);
            changed = headerView.updateTags(enforcedTagsList, null);
            if (changed) {
                tagNames = enforcedTagsList;
            }
        }

        // Moving the note to another notebook drops the old notebook's restrictions and starts a
        // sync for the note's notebook.
        if (enforcedSourceUrl != null) {

            this.setSourceUrl(enforcedSourceUrl);
            this.linked = enforcedNotebookLinked;
            this.notebookRestrictions = null;
            LOGGER.debug("calling setNotebookName notebook guid = "
                    + notebookGuid + " isLinked = " + this.linked);
            this.startSyncForAccount(notebookGuid);
            changed = true;
        }

        // if we have a path to a pdf attachment, add it here
        boolean hasAttachedPdf = false;
        if (hasPdf) {
            String pdfFilePath = result.getPdfFilePath();
            // changed is set only when the PDF was really attached.
            hasAttachedPdf = attachPdf(pdfFilePath);
            changed |= hasAttachedPdf;
        }

        // The save time is updated when tags, notebook or the PDF changed; image attachments alone
        // do not set changed.
        if (changed) {
            updateSaveTime();
        }

        // The toast also shows when every image was skipped by the quota or file checks.
        if (pictureCount == 0 && !hasAttachedPdf) {
            LOGGER.warn("NewNoteFragment:multishotcamera no picture added");
            ToastUtils.show(R.string.camera_photo_not_added, Toast.LENGTH_SHORT);
        }

        // send off stats to GA and alert a possible tutorial of our progress
        if (pictureCount > 0) {
            Tracker.trackEvent("internal_android", "NewNoteFragment", "NumMultiShotImagesAdded", pictureCount);
        }
        if (hasAttachedPdf) {
            Tracker.trackSimpleEvent("internal_android", "NewNoteFragment", "MultiShotPdfAttached");
        }

        // A pending save runs only when something was actually attached.
        if (pictureCount > 0 || hasAttachedPdf) {
            this.saveIfPending();
        }

        // The tutorial step is completed even when no picture was added; the milestone is tracked
        // only for a positive count.
        if (stepId != null && stepId == Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT) {
            if (pictureCount > 0) {
                Tracker.trackEvent("tour", "Milestone", "snapshotTaken", pictureCount);
            }
            tutorial.currentStepImpl().complete();
        }
    }

    protected boolean editorFocused;
    protected String noteUrl;
    protected boolean businessNote;
    private Intent attachmentIntent;
    protected boolean isAwaitingReplace = false;
    protected String lastSavedHtml = null;
    protected boolean canEdit = false;
    private Runnable monitorPhoneStateRunnable = new Runnable() {
        @Override
        public void run() {
            NewNoteFragment.this.monitorPhoneState();
        }
    };

    private Dialog showChecklistTutorialDialog() {
        SpotlightDialog spotlightDialog = new TutorialOverlay(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX));
        spotlightDialog.setPlacements(SpotlightDialog.Placement.nearBottomRight());
        View w = this.toolbarController.getCheckboxButton();
        SpotlightView.SpotlightTarget rectTarget = new RectSpotlightView.RectTarget(this.mActivity, w, w.getId());
        rectTarget.setTouchable(true);
        spotlightDialog.attachSpotlight(rectTarget);
        // The dialog cannot be cancelled, so the step completes only through the listener. A
        // missing step is tolerated.
        spotlightDialog.setCancelable(false);
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).betterRemoveDialog(3424);
                // This hint is stored here for later use, not run immediately.
                NewNoteFragment.this.hintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        NewNoteFragment newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.composer.setTodoHint(((EvernoteFragmentActivity) newNoteFragment2.mActivity).getString(R.string.enter_task_hint));
                    }
                };
            }
        });
        return spotlightDialog;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setupEditorListeners() {
        registerServiceLevelReceiver();
        SdCardManager.registerMountReceiver(this.mActivity, this.sdCardReceiver);
        this.isAccountSwitching = true;
        registerStopAudioReceiver();
        this.headerTitle.addTextChangedListener(this.bodyTextWatcher);
        if (isScanListActive()) {
            this.headerTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!NewNoteFragment.this.toolbarController.isHidden()) {
                        NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                        if (!newNoteFragment.editorFocused) {
                            newNoteFragment.editorFocused = true;
                            newNoteFragment.toolbarController.hideIfVisible();
                        }
                    }
                    // Returning false lets the title field still handle the touch normally.
                    return false;
                }
            });
        }
        this.headerTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).invalidateOptionsMenu();
                // Focus entering the title is reported to the composer as focus lost. When focus
                // leaves the title, the toolbar may reappear in scan-list mode.
                if (hasFocus) {
                    NewNoteFragment.this.composer.onFocusLost();
                } else {
                    NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                    newNoteFragment.editorFocused = false;
                    if (newNoteFragment.isScanListActive() && NewNoteFragment.this.toolbarController.isHidden()) {
                        NewNoteFragment<TextComposer> newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.toolbarController.applyVisibilityState(newNoteFragment2.composer instanceof RichTextComposerCe);
                    }
                }
                NewNoteFragment.this.refreshToolbar();
            }
        });
        // If either toolbar button is absent from the layout, findViewById yields null. The
        // exception is swallowed, and the second listener may then be left unset.
        try {
            this.contentContainer.findViewById(R.id.toolbar_bullet).setOnClickListener(this.toolbarClickListener);
            this.contentContainer.findViewById(R.id.toolbar_checkbox).setOnClickListener(this.toolbarClickListener);
        } catch (Exception unused) {
        }
    }

    private Dialog showCreateTodoListTutorialDialog() {
        SpotlightDialog spotlightDialog = new SpotlightDialog(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_TODO_LIST));
        spotlightDialog.setPlacements(SpotlightDialog.Placement.nearBottomRight());
        View w = this.toolbarController.getCheckboxButton();
        // Scrolling comes first so the highlighted checkbox is on screen when the spotlight is
        // attached.
        this.toolbarController.scrollToCheckbox();
        SpotlightView.SpotlightTarget rectTarget = new RectSpotlightView.RectTarget(this.mActivity, w, w.getId());
        rectTarget.setTouchable(true);
        spotlightDialog.attachSpotlight(rectTarget);
        spotlightDialog.setCancelable(false);
        spotlightDialog.setCustomView(((EvernoteFragmentActivity) this.mActivity).getLayoutInflater().inflate(R.layout.tutorial_todo_list_create, this.contentContainer, false));
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_TODO_LIST);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).betterRemoveDialog(3406);
            }
        });
        ((EvernoteFragmentActivity) this.mActivity).betterRemoveDialog(3405);
        return spotlightDialog;
    }

    private void handleSendIntent(Intent intent) {
        Bundle bundleExtra = intent.getExtras();
        // With no extras, nothing is read, and tagNames keeps its previous value.
        if (bundleExtra == null || bundleExtra.isEmpty()) {
            return;
        }
        this.tagNames = intent.getStringArrayListExtra("TAG_NAME_LIST");
        ArrayList<String> arrayList = this.tagNames;
        // A null tag list becomes empty, so later code can iterate it. A non-empty list is also
        // copied into attachmentPaths.
        if (arrayList == null) {
            this.tagNames = new ArrayList<>();
        } else if (!arrayList.isEmpty()) {
            this.attachmentPaths = new ArrayList<>(this.tagNames);
            headerView.updateTags(this.tagNames, null);
        }
        // EXTRA_TITLE is preferred, with the subject as fallback. The source URL likewise falls
        // back to the intent's data string.
        this.lastSavedHtml = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(this.lastSavedHtml)) {
            this.lastSavedHtml = intent.getDataString();
        }
        LOG.info("Handle send intent mSourceUrl=" + this.lastSavedHtml);
        String string = bundleExtra.getString(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(string)) {
            string = bundleExtra.getString("android.intent.extra.SUBJECT");
        }
        if (!TextUtils.isEmpty(string)) {
            this.headerTitle.setText(string);
            updateSaveTime();
        }
        CharSequence charSequence = bundleExtra.getCharSequence("android.intent.extra.TEXT");
        if (charSequence != null && charSequence.length() > 0) {
            // Text that is a single web URL is inserted later as plain text. Any other text is
            // converted to ENML and replaces the body.
            if (Patterns.WEB_URL.matcher(charSequence).matches()) {
                this.composer.insertTextLater(charSequence.toString());
            } else {
                this.composer.setSimpleText(RichTextComposer.toEnml(charSequence));
            }
            // A short shared text is only used as the source when no URL came with the intent.
            // URI.create throws on illegal syntax, such as "hello world" with its space, and that
            // case is ignored. Relative strings such as a single word are accepted as they are.
            if (TextUtils.isEmpty(this.lastSavedHtml) && charSequence.length() <= 128) {
                try {
                    this.lastSavedHtml = URI.create(charSequence.toString()).toString();
                } catch (Exception unused) {
                }
            }
            updateSaveTime();
        }
    }

    private Dialog showCreateListForTomorrowDialog() {
        SpotlightDialog spotlightDialog = new SpotlightDialog(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW));
        spotlightDialog.setPlacement(SpotlightDialog.Placement.dialogBottomRight());
        spotlightDialog.setTabletPlacement(SpotlightDialog.Placement.dialogCenter());
        spotlightDialog.setActionText(R.string.got_it);
        spotlightDialog.setCancelable(false);
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW);
                // The mask is turned on before the step completes and the dialog is removed.
                NewNoteFragment.this.setMaskVisibility(true);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                NewNoteFragment.this.betterRemoveDialog(3405);
            }
        });
        return spotlightDialog;
    }

    private void addAttachmentsFromIntent(Intent intent) {
        LOG.debug("add attachments from intent");
        // Clearing the pending intent keeps the same share from being attached twice.
        this.pendingIntent2 = null;
        final List<IntentUriUtil.SharedItem> shareUrisWithMimes = IntentUriUtil.getShareUrisWithMimes(intent);
        // Attachments are added in a posted runnable, so saveIfPending below runs before any of
        // them. Each item's quota check uses the same baseByteCount + attachmentBaseSize, which
        // does not grow within this loop.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IntentUriUtil.SharedItem sharedItem : shareUrisWithMimes) {
                    NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                    NewNoteFragment.this.addAttachmentFromUri(sharedItem.uri, 0, sharedItem.mimeType, FileUtils2.checkQuotaForUpload(newNoteFragment.appContext, newNoteFragment.getAccount().getAccountInfo(), sharedItem.uri, NewNoteFragment.this.baseByteCount + NewNoteFragment.this.attachmentBaseSize, NewNoteFragment.this.isLinked()));
                }
            }
        });
        saveIfPending();
    }

    private void attachFile() {
        // Without storage permission this call only requests it, and no chooser opens.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this.mActivity);
            this.hasMenu = false;
        } else {
            Intent createChooser = Intent.createChooser(getAttachFileIntent(), getResources().getString(R.string.attach_file));
            try {
                // A failure to start the chooser is logged and otherwise ignored.
                startActivityForResult(createChooser, 103);
            } catch (Exception e) {
                LOG.info("Exception: " + e.toString());
            }
        }
    }

    @StringRes
    private int attachFromIntent(boolean resourceChanged, Intent intent) {
        // This stays -1 when no file could be resolved, which never counts as newer than the last
        // edit time.
        long lastModified = -1L;
        boolean hasResource;
        if (intent != null) {
            // The RESOURCE JSON takes precedence over EXTRA_STREAM, which takes precedence over
            // the intent data uri.
            if (intent.hasExtra("RESOURCE")) {
                String stringExtra = intent.getStringExtra("RESOURCE");
                if (stringExtra != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(stringExtra);
                        // Only JSONException is caught below. The IllegalArgumentException for a
                        // missing URI propagates to the caller.
                        if ((this.draftResource = new DraftResource(jSONObject)).getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                        }
                        lastModified = FileUtils2.getLastModified(this.draftResource.getUri());
                        hasResource = true;
                    } catch (JSONException e) {
                        LOG.error("handleOnEditResource()::REQUEST_CODE_EDIT::failed to parse JSON", e);
                        hasResource = false;
                    }
                } else {
                    hasResource = false;
                }
            } else if (intent.hasExtra("android.intent.extra.STREAM")) {
                this.resultUri = resolveFileUri((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                lastModified = FileUtils2.getLastModified(this.resultUri);
                hasResource = true;
            } else if (intent.getData() == null) {
                hasResource = false;
            } else {
                this.resultUri = resolveFileUri(intent.getData());
                lastModified = FileUtils2.getLastModified(this.resultUri);
                hasResource = true;
            }
        } else {
            if (this.composer instanceof RichTextComposerCe) {
                if (this.attachmentUri != null) {
                    LOG.debug("handleOnEditResource()::intent null, check if resource is changed");
                    try {
                        final Attachment attachmentByUri = this.composer.getAttachmentByUri(this.attachmentUri);
                        final String hash = attachmentByUri.getHashHex();
                        String path = this.resultUri.getPath();
                        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                            LOG.debug("handleOnEditResource()::we don't have storage permission, let's check if we need permissions");
                            File file = new File(path);
                            boolean needsPermission = UriPermissionChecker.isFileAccessDenied(this.mActivity, file);
                            if (!needsPermission) {
                                // Opening the file shows whether access is really denied.
                                LOG.debug("handleOnEditResource()::trying to open file...");
                                BufferedInputStream bufferedInputStream = null;
                                try {
                                    bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                                    LOG.debug("handleOnEditResource()::file opened successfully!");
                                } catch (Exception e) {
                                    LOG.warn("handleOnEditResource()::error opening file with error:" + e.toString());
                                    // Permission is needed only when the file exists but opening
                                    // it failed with FileNotFoundException. A file that is simply
                                    // absent does not trigger a permission request.
                                    needsPermission = file.exists() && e instanceof FileNotFoundException;
                                } finally {
                                    if (bufferedInputStream != null) {
                                        try {
                                            bufferedInputStream.close();
                                        } catch (IOException e2) {
                                            LOG.error("handleOnEditResource()::bis.close()::error" + e2.toString(), e2);
                                        }
                                    }
                                }
                            }
                            LOG.debug("handleOnEditResource()::needs permission:" + needsPermission);
                            if (needsPermission) {
                                // The pending state is kept so the check can resume once storage
                                // permission is granted. Returning -1 means the caller shows no
                                // toast.
                                this.awaitingStoragePermission = true;
                                this.attachmentIntent = intent;
                                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this.mActivity);
                                return -1;
                            }
                        }
                        // The MD5 is computed off the calling path. In the callback, the hash
                        // result is passed as both resourceChanged and isResourceNew with a -1L time, so only a
                        // hash difference can raise the prompt.
                        FileUtils2.getFileMd5Async(path).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<byte[]>() {
                            @Override
                            public void accept(byte[] bArr) throws Exception {
                                String fileHash = HashUtil.toHex(bArr);
                                TagLogger tagLogger = NewNoteFragment.LOG;
                                tagLogger.debug("handleOnEditResource()::hashes:" + attachmentByUri.getHashHex() + " / " + fileHash);
                                boolean changed;
                                if (!TextUtils.equals(hash, fileHash)) {
                                    changed = true;
                                    tagLogger.debug("handleOnEditResource()::intent null, resource changed");
                                } else {
                                    tagLogger.debug("handleOnEditResource()::intent null, resource NOT changed");
                                    changed = false;
                                }
                                int promptResourceChange = NewNoteFragment.this.promptResourceChange(changed, -1L, changed);
                                if (promptResourceChange != -1) {
                                    ToastUtils.show(promptResourceChange, Toast.LENGTH_SHORT);
                                }
                            }
                        }, new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable th) throws Exception {
                                NewNoteFragment.LOG.error("handleOnEditResource()::error encountered:", th);
                            }
                        });
                        // The outcome is reported from the async callbacks, so the caller gets -1
                        // and shows nothing now.
                        return -1;
                    } catch (Exception e) {
                        LOG.error("handleOnEditResource()::exception encountered", e);
                    }
                } else {
                    LOG.debug("handleOnEditResource()::intent null, but mSourceUri also null");
                }
            }
            // With no resource found, promptResourceChange clears the replace state and returns
            // the untouched message.
            hasResource = false;
        }
        return promptResourceChange(resourceChanged, lastModified, hasResource);
    }

    public static void updateLaunchTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        // apply() writes the preference asynchronously, so an immediate read elsewhere may still
        // see the old value.
        PreferenceStore.getPreferences(context).edit().putLong("last_edit_time", currentTimeMillis).apply();
        LOG.debug("Updated launch time: " + currentTimeMillis);
    }

    /**
     * 提示资源更改
     *
     * @param resourceChanged 是否更改
     * @param lastEditTime  上次编辑时间
     * @param isResourceNew 是否有资源
     */
    private int promptResourceChange(boolean resourceChanged, long lastEditTime, boolean isResourceNew) {
        int resourceChangedToastMsg;
        // A prompt is shown only for a resource that exists and has either changed (resourceChanged) or been
        // modified after the last edit time. For example, lastEditTime 5000 against a stored 4000
        // prompts, but 3000 does not. A -1L time never wins, so then only resourceChanged decides. The return is
        // -1 when the dialog is shown, or a string resource id the caller can toast.
        if (isResourceNew && (resourceChanged || lastEditTime > this.lastEditTime)) {
            // 若资源被更改, 则弹窗提示
            if (this.isAwaitingReplace) {
                // If a replace prompt is already pending, it is removed before being shown again.
                betterRemoveDialog(3404);
            }
            betterShowDialog(3404);

            // 打开 - 等待资源更改标志
            this.isAwaitingReplace = true;
            resourceChangedToastMsg = -1;
        } else {
            // On the no-change path all pending replace state is cleared, so a later null-intent
            // return does not act on a stale uri, draft or permission request.
            this.resultUri = null;
            this.draftResource = null;
            this.awaitingStoragePermission = false;
            this.attachmentIntent = null;
            // 资源未被更改, 则描述 - [没有任何改变]
            resourceChangedToastMsg = R.string.resource_untouched;
        }
        return resourceChangedToastMsg;
    }

    private void showBusyItem(MenuItem menuItem) {
        if (!IS_LARGE_SCREEN.get().booleanValue()) {
            // 0 is SHOW_AS_ACTION_NEVER and 2 is SHOW_AS_ACTION_ALWAYS. Ids of items pushed into
            // the overflow are recorded in activeDialogIds and removed when shown again.
            menuItem.setShowAsAction(0);
            this.activeDialogIds.add(Integer.valueOf(menuItem.getItemId()));
        } else if ((this.isBusinessNotebook != null && this.isBusinessNotebook.isShowing() && !ScreenUtil.isTablet2()) || this.actionDeferred) {
            menuItem.setShowAsAction(0);
            this.activeDialogIds.add(Integer.valueOf(menuItem.getItemId()));
        } else {
            menuItem.setShowAsAction(2);
            this.activeDialogIds.remove(Integer.valueOf(menuItem.getItemId()));
        }
    }

    private boolean isScannableViewIntent() {
        // Both the action string and the enabled flag must match.
        return "com.obnevio.scannable.action.VIEW_NOTE".equals(getManipulateIntent2().getAction()) && ServiceLocator.visibility().isActive();
    }

    private void runWhenAllowed(int i, Runnable runnable) {
        // While actions are deferred and the request is not one to handle, the runnable waits as
        // the discard action behind a dialog. Otherwise it runs at once, after canEdit is set for
        // this request.
        if (this.actionDeferred && !shouldHandleResult(i)) {
            this.mOnDiscardAction = runnable;
            betterShowDialog(3388);
        } else {
            this.canEdit = isActivityResultRequest(i);
            runnable.run();
        }
    }

    private String resolveScreenTitle() {
        // The title is cached in mScreenTitle. A failed lookup is only logged, and the untitled
        // string is the fallback, so the result is never null.
        if (this.mScreenTitle == null) {
            try {
                setScreenTitle(getAccount().getSearchHelper().getTitle(getNoteGuid2(), linked));
            } catch (Throwable th) {
                LOG.error(th, th);
            }
            if (this.mScreenTitle == null) {
                setScreenTitle(((EvernoteFragmentActivity) this.mActivity).getResources().getString(R.string.untitled_note));
            }
        }
        return this.mScreenTitle;
    }

    @NonNull
    private Intent getAttachFileIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Several files may come back from one pick. OPENABLE limits the choice to content that
        // can be opened as a stream.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        return intent;
    }

    private void updateSmartNotebookSettings() {
        SmartNotebookSettingsActivity.SmartTagList.load(((EvernoteFragmentActivity) this.mActivity).getAccount()).subscribe();
    }

	private RelativeLayout editBox;
	protected String dialogMessage = null;
	protected boolean autoSaveEnabled = false;
	protected boolean firstReminderPending;
	public boolean newNoteFlag;
	protected boolean contentLoaded = false;
	protected NoteAttachmentDialog.AttachType defaultAttachmentType = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
	private boolean hasPendingEdits;
	private boolean headerInitialized;
	private boolean foundUpsellResource;

	private boolean askAllPermissionsResume;

	public final Object resourceLock = new Object();
	protected final NoteEditor noteEditor = createDraftCallback();

	private interface UpsellCallback {
		void onResult(boolean found);
	}

	/**
	 * Reports through the callback whether the draft or the editor content holds a resource
	 * whose MIME type is one of the search upsell types.
	 */
	private void checkForUpsellResources(final UpsellCallback callback) {
		ThreadUtils.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The field is read once into a local, so a reassignment of draft during the scan
				// cannot change which draft is read.
				NoteDraft noteDraft = draft;
				if (noteDraft != null) {
					try {
						List<DraftResource> resources = noteDraft.getDraftResources();
						// A null draft, an empty resource list or an IOException ends this task
						// without calling the callback.
						if (!resources.isEmpty()) {
							for (Resource resource : resources) {
								if (MimeResolver.getSearchUpsellMimeTypes().contains(resource.mime)) {
									LOG.debug("showUpsellDialog - found search upsell mime type in mDraftNote resource = " + resource.mime);
									foundUpsellResource = true;
									ThreadUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											callback.onResult(true);
										}
									});
									// Stops at the first match, so this branch calls back at most
									// once.
									break;
								}
							}
							if (!foundUpsellResource) {
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										callback.onResult(false);
									}
								});
							}
							return;
						}
					} catch (IOException e) {
						LOG.debug("Error getting resources");
					}
				}
			}
		});

		if (!foundUpsellResource) {
			TextComposer textComposer = composer;
			if (textComposer != null) {
				// The editor content is checked the same way; an empty list gives no callback.
				textComposer.loadDraftResources(new ItemConsumer<List<DraftResource>>() {
					@Override
					public void accept(List<DraftResource> resources) {
						if (!resources.isEmpty()) {
							for (Resource resource : resources) {
								if (MimeResolver.getSearchUpsellMimeTypes().contains(resource.mime)) {
									LOG.debug("showUpsellDialog - found search upsell mime type in mEditTextContent resource = " + resource.mime);
									foundUpsellResource = true;
									ThreadUtils.runOnMainThread(new Runnable() {
										@Override
										public void run() {
											callback.onResult(true);
										}
									});
									break;
								}
							}
							if (!foundUpsellResource) {
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										callback.onResult(false);
									}
								});
							}
							return;
						}
					}
				});
			}
		}
	}

	/**
	 * Registers the location listener with the GPS and network providers, if it is not registered yet.
	 */
	private void enableLocationUpdates() {
		// Registers only while isFirstLaunch holds and nothing is registered yet; isCameraOpen is
		// set once either provider accepts the listener.
		if (locationManager != null && isFirstLaunch && !isCameraOpen) {
			if (PrefKeys.gpsAndOrNetworkUseEnabled.getValue()) {
				try {
					// A minimum time of 0 and a distance of 0 ask for every update the provider
					// produces.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, locationListener);
					isCameraOpen = true;
				} catch (SecurityException e) {
					LOG.error("enableLocationReceiver() GPS Provider Security Exception::error" + e.toString(), e);
				} catch (Exception e) {
					LOG.error("enableLocationReceiver() GPS Provider::error" + e.toString(), e);
				}
				// Each provider has its own try, so a GPS failure does not stop the network
				// registration.
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, locationListener);
					isCameraOpen = true;
				} catch (SecurityException e) {
					LOG.error("enableLocationReceiver() Network Provider Security Exception::error" + e.toString(), e);
				} catch (Exception e) {
					// a missing network provider is not worth logging
					if (!(e instanceof IllegalArgumentException)
							|| !"provider doesn't exist: network".equals(e.getMessage().trim())) {
						LOG.error("enableLocationReceiver() Network Provider::error" + e.toString(), e);
					}
				}
			}
			// If neither provider accepted, the manager is dropped, so initLocationUpdates2 no
			// longer returns early and can try again.
			if (!isCameraOpen) {
				LOG.debug("enableLocationReceiver()::error in setting location");
				locationManager = null;
				currentLocation = null;
			}
		}
	}

	/**
	 * The draft flag and the change tracker are reset together so both see the note as unchanged.
	 */
	private void resetDraftState(NoteDraft noteDraft) {
		noteDraft.markClean();
		toolbarUpdater.reset();
	}

	public static NewNoteFragment<?> createFragment(Account2 account, ContentClass contentClass) {
		// Contact content always gets the card scan fragment and no editor event is tracked.
		if (contentClass.equals(ContentClass.CONTACT)) {
			return new CardscanNoteFragment();
		} else if (CeNavigation.isCeEnabled()) {
			trackEditorEvent(account, true);
			return new CeNoteFragment();
		} else {
			trackEditorEvent(account, false);
			return new NativeEditorNoteFragment();
		}
	}

	public static NewNoteFragment<?> newInstance(Intent intent, Account2 account, ContentClass contentClass) {
		NewNoteFragment<?> fragment = createFragment(account, contentClass);
		// The intent is kept in a field rather than in fragment arguments.
		fragment.mIntent = intent;
		return fragment;
	}

	private void attachFile2(Attachment attachment) {
		if (AppHelper.isEvernoteUri(attachment.getUri())) {
			onPhotoSelected(attachment.getUri());
		} else {
			viewAttachmentContent(this.attachment, false);
		}
	}

	/**
	 * Counts a pending action; the progress dialog is shown when the first one begins.
	 */
	private void beginAction() {
		// The progress dialog is shown only when the count goes from 0 to 1; later calls only
		// increment it.
		synchronized (actionLock) {
			if (pendingCount == 0) {
				showProgressDialog2(3386);
			}
			pendingCount++;
			LOG.debug("actionbegin(): " + pendingCount);
		}
	}

	/**
	 * Adds an attachment to the note editor once the note has loaded.
	 *
	 * @param attachment the content to attach
	 */
	private void addAttachmentAsync(final Attachment attachment, final String[] choices, final String[] html) {
		// The action is counted before the work is posted, so the progress dialog is already up
		// while the post waits for the note to load.
		beginAction();

		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					LOG.debug("addAttachment(): Wait for note to load." + " countDown:" + initLatch.getCount() + "/" + initLatch2.getCount());
					// If the wait is interrupted, the error is logged and the attachment is still
					// added.
					awaitInitialization();
					LOG.debug("addAttachment(): Note loaded!!" + " countDown:" + initLatch.getCount() + "/" + initLatch2.getCount());
				} catch (InterruptedException e) {
					LOG.error("addAttachment(): error encountered waiting for note to load", e);
				}
				secureUriAccess(attachment);
				attachment.getDefaultThumb();
				// endAction runs in the action passed to A, which balances the beginAction call
				// above.
				attachFile3(attachment, choices, html).subscribeOn(AndroidSchedulers.mainThread())
						.observeOn(AndroidSchedulers.mainThread())
						.onErrorComplete()
						.subscribe(new io.reactivex.functions.Action() {
							@Override
							public void run() throws Exception {
								endAction();
							}
						});
			}
		});
	}

	private void showFirstReminderBannerIfRequired2() {
		// Each condition is enough to skip the banner; the pending flag is cleared only when the
		// banner will be posted.
		if (!firstReminderPending || !isResumed() || isSaveEnabled() || ReminderBanner.isShowing()
				|| !TutorialManager.INSTANCE.shouldShowFirstReminder(getAccount().getAccountInfo().getNoteCount()) || businessNote) {
			return;
		}
		// Cleared before posting, so one pending request shows the banner at most once.
		firstReminderPending = false;
		LOG.debug("============== showFirstReminderBannerIfRequired(): -> show banner OK");

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				startFirstReminderBanner();
			}
		});
	}

	private void initExistingNoteFromSavedInstance2(Bundle savedInstanceState, boolean forceApply) {
		LOG.debug("****** initExistingNoteFromSavedInstance()::start");
		setSuppressed(false);
		mHandler.sendEmptyMessage(209);

		if (isEditable) {
			restoreComposer(savedInstanceState, forceApply);
		}

		savedState = savedInstanceState;
		executeInitTask(new NewNoteFragment$ExistingNoteLoader(this));
	}

	/**
	 * Turns a uri that holds a plain path of an existing file into a file uri.
	 */
	private Uri resolveFileUri(@Nullable Uri rawUri) {
		try {
			if (rawUri != null) {
				// The uri text is treated as a file path; null, text that names no existing file,
				// and any error all return the uri unchanged.
				File file = new File(rawUri.toString());
				if (file.exists()) {
					return Uri.fromFile(file);
				}
			}
		} catch (Exception e) {
			LOG.error("Couldn't read uri " + rawUri, e);
		}
		return rawUri;
	}

	/**
	 * Sets up the first-day help content requested by the launching intent's extras.
	 */
	private void initComposer() {
		LOG.debug("showHelpDialog()");
		Bundle bundle = ((EvernoteFragmentActivity) mActivity).getIntent().getExtras();

		// The flag is set first, so the extras are acted on only once for this fragment.
		if (bundle != null && !dismissedTour) {
			dismissedTour = true;

			if (bundle.containsKey("fd_save")) {
				// The new thread only posts back to mHandler; the note text is set and the menu
				// opened on mHandler's thread.
				new Thread() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String simpleText = appContext.getString(R.string.fd_save_continue_placeholder);
								try {
									composer.setSimpleText(simpleText);
								} catch (Exception e) {
									LOG.error("Unable to set note content", e);
								}
								Tracker.trackEvent("internal_android_show", getGAName(), "/FDSaveNContinue", 0);
								// Posted so that the options menu opens on a later pass through the looper.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										((EvernoteFragmentActivity) mActivity).openOptionsMenu();
									}
								});
							}
						});
					}
				}.start();
				// Shown straight away, without waiting for the posted text.
				betterShowDialog(3390);
			}

			if (bundle.containsKey("fd_markup_list")) {
				LOG.debug("FD_NEW_LIST -- account = " + getAccount());
				Tracker.trackEvent("internal_android_show", getGAName(), "/FDMarkupList", 0);
				// Appends the hour of day, 0 to 23, for example
				// "/FDMarkupList_InactiveNotification_14".
				if (bundle.containsKey("USER_INACTIVE_NOTIFICATION")) {
					Calendar c = Calendar.getInstance();
					Tracker.trackEvent("internal_android_show", getGAName(),
							"/FDMarkupList_InactiveNotification_" + c.get(Calendar.HOUR_OF_DAY), 0);
				}

				betterShowDialog(3393);
			} else if (bundle.containsKey("fd_sublists")) {
				runWhenNoteLoaded(new Runnable() {
					@Override
					public void run() {
						// Skips the content change if the fragment has exited before the note
						// loaded.
						if (mbIsExited) {
							return;
						}

						try {
							String simpleBulletText = appContext.getString(R.string.your_tasks);
							String html = RichTextComposer.wrapEnml("<ul><li>" + simpleBulletText + "</li>\n<li></li></ul>");
							LOG.debug("showHelpDialog(): setRichText");
							composer.setRichText(html, null, null, null);
						} catch (Exception e) {
							LOG.error("Unable to set simple bullet", e);
						}
						// Waits 200 ms after setting the bullet list before showing the dialog.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showNoteDialog();
							}
						}, 200);
					}
				});
				Tracker.trackEvent("internal_android_show", getGAName(), "/FDSublists", 0);
			}
		}
	}

	private void addCheckedImages(Intent intent) {
		// Cleared first, so only an intent that is waiting for storage permission stays stored.
		pendingIntent2 = null;
		if (needsStoragePermission(intent)) {
			// Kept so the images can be added after the permission is granted.
			pendingIntent2 = intent;
			PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity);

			return;
		} else {
			ArrayList<AlbumFile> pathList = intent.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
			if (pathList == null || pathList.size() == 0) {
				return;
			}
			final ArrayList<IntentUriUtil.SharedItem> sharedItems = com.google.common.collect.Lists.newArrayList();
			for (AlbumFile item : pathList) {
				IntentUriUtil.SharedItem tempItem = new IntentUriUtil.SharedItem();
				tempItem.uri = Uri.fromFile(new File(item.getPath()));
				tempItem.mimeType = item.getMimeType();
				sharedItems.add(tempItem);
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					for (IntentUriUtil.SharedItem sharedItem : sharedItems) {
						// Each item's quota is checked against baseByteCount plus
						// attachmentBaseSize as they stand when the item is reached.
						long quotaToUse = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), sharedItem.uri,
								baseByteCount + attachmentBaseSize, businessNote);
						addAttachmentFromUri(sharedItem.uri, 4, sharedItem.mimeType, quotaToUse);
					}
				}
			});
			// Called right after posting, so it runs before the posted attachments are added.
			saveIfPending();
		}

	}

	/**
	 * Uses a recent last known location if there is one, otherwise starts listening for location updates.
	 */
	private void initLocationUpdates2() {
		// Does nothing while a manager is held; enableLocationUpdates drops it when registration
		// fails.
		if (locationManager != null) {
			return;
		}

		// Cleared so that an earlier fix is not reused.
		currentLocation = null;
		try {
			if (!hasLocationPermission()) {
				return;
			}
			locationManager = SystemServices.getLocationManager(appContext);

			long now = System.currentTimeMillis();

			Location cachedGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			Location cachedNetworkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			// A last known fix counts only if it is younger than NoteLocationUpdater.TWO_MINUTES_MS.
			if (cachedGpsLocation != null && now - cachedGpsLocation.getTime() < NoteLocationUpdater.TWO_MINUTES_MS) {
				currentLocation = cachedGpsLocation;
			}

			// a recent network location is used if it is more accurate than the GPS one
			if (cachedNetworkLocation != null && now - cachedNetworkLocation.getTime() < NoteLocationUpdater.TWO_MINUTES_MS) {
				// A smaller accuracy value is a tighter fix: with GPS at 30 m and network at 20 m,
				// the network fix is kept.
				if (currentLocation == null || cachedNetworkLocation.getAccuracy() < currentLocation.getAccuracy()) {
					currentLocation = cachedNetworkLocation;
				}
			}

			// With a fresh fix, no listener is registered.
			if (currentLocation != null) {
				LOG.debug("using last known good location");
				mHandler.sendEmptyMessage(205);
			} else {
				enableLocationUpdates();
			}

		} catch (SecurityException e) {
			LOG.error("initLocationUpdates() Security Exception::error" + e.toString(), e);
		} catch (Exception e) {
			LOG.warn("Failed to initialize location updates.", e);
		}
	}

	/**
	 * Adds a pin lock grace period if the activity is pin lockable.
	 *
	 * @param bonus reason for bonus we are adding
	 */
	private void addPinLockBonus(PinLockHelper.PinLockBonus bonus) {
		// Without an activity, or when it is not pin lockable, no grace period is added.
		if (mActivity != null && ((EvernoteFragmentActivity) mActivity).isPinLockable()) {
			PinLockHelper.addBonusGracePeriod(bonus);
		}
	}

	private void showNameToast() {
		if (!TextUtils.isEmpty(reminderName)) {
			new ToastUtils.ToastBuilder(appContext.getString(R.string.new_reminder_toast_enabled_with_name, reminderName), Toast.LENGTH_SHORT)
					.untracked()
					.show();
		} else {
			new ToastUtils.ToastBuilder(appContext.getResources().getString(R.string.new_reminder_toast_enabled), Toast.LENGTH_SHORT).untracked()
					.show();
		}
	}

	/**
	 * Adds the given amount to the attachment total, and to the image total for image MIME types.
	 *
	 * @param mimeType The MIME type of the attachment
	 * @param timeStamp The amount to add
	 */
	private void addDuration(String mimeType, long timeStamp) {

		attachmentBaseSize += timeStamp;
		if (MimeResolver.isAnyImageMimeType(mimeType)) {
			lastSaveTime += timeStamp;
		}
	}

	private void loadPostItSettings() {
		if (postItInfoMap == null) {
			if (!ServiceLocator.features().isPostItSupported(mActivity)) {
				return;
			}
			if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.POST_IT, null)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							postItInfoMap = PostItSettingsActivity.loadPostItInfoMap(((EvernoteFragmentActivity) mActivity).getAccount());
							LOG.debug("got postit map:" + (postItInfoMap == null ? -1 : postItInfoMap.size()));
						} catch (Throwable t) {
							LOG.error("posit:getMap", t);
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Shows the upgrade flow for an attachment that is too big for the note.
	 */
	@MainThread
	private void showAttachmentTooBig(Uri attachmentUri) {
		// Does nothing once the fragment is detached.
		if (!isAttachedToActivity()) {
			return;
		}
		PreferenceUtils.setPreference(mActivity, "noteAttachmentTooBigPremium", "action.tracker.upgrade_to_premium");

		boolean showBillingDialog = false;
		if (getAccount().isInvalidated()) {
			showBillingDialog = getAccount().getAccountInfo().isPurchasePending();
		}
		// The billing dialog is shown when a transaction or purchase is pending, and the flow
		// still continues.
		if (getAccount().getBillingUtil().isTransactionInProgress(appContext) || showBillingDialog) {
			BillingUtil.createBillingInProgressDialog(appContext).show();
		}

		// Progress is hidden, saving stopped and the keyboard closed before the upgrade screen or
		// banner appears.
		hideProgressDialog();
		stopSaving();

		KeyboardUtils.hideKeyboardInContent(mActivity);
		onEditorReady();

		// Offline, a banner is shown in place of the web upgrade page.
		if (!AppHelper.isNetworkUnreachable(mActivity)) {
			Intent intent = GnomeWebViewActivity.createNoteAttachmentIntent(mActivity, getAccount(), getNoteGuid(), attachmentUri.toString(),
					linked);
			// The result comes back with request code 6666.
			startActivityForResult(intent, 6666);
		} else {
			EvernoteBanner.show((EvernoteFragmentActivity) mActivity, this, paymentInfo);
		}
	}

	/**
	 * Decides whether permissions are to be asked for now and prepares pending tasks.
	 */
	private void askForAllPermissions(@Nullable Intent intent) {

		// Reset on every call, so only the snapshot and scannable attachment actions defer
		// permissions to resume.
		askAllPermissionsResume = false;
		PermissionManager.get();

		if (isSnapshotAction(intent)) {
			askAllPermissionsResume = true;
			return;
		}

		if (highlightingAttachFile) {
			LOG.debug("askForAllPermissions - mIsHighlightingAttachFileFlow is true so aborting asking for permissions");
			headerInitialized = true;
			return;
		}

		if (TutorialManager.INSTANCE.isInTutorial()) {
			LOG.debug("askForAllPermissions - isInTutorial() is true so aborting asking for permissions");
			headerInitialized = true;
			return;
		}

		// Accounts with fewer than 3 notes, that is 0 to 2, set headerInitialized.
		if (getAccount().getAccountInfo().getNoteCount() < 3) {
			headerInitialized = true;
		}

		final String action = intent == null ? null : intent.getAction();

		if ("com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE".equals(action)) {
			askAllPermissionsResume = true;
			return;
		}

		if ("com.obnevio.scannable.action.NEW_VOICE_NOTE".equals(action) && ServiceLocator.features().isVoiceNoteAvailable(appContext)) {
			headerInitialized = true;
		}

		if (intent != null) {
			if (needsStoragePermission(intent)) {
				headerInitialized = true;
			}
		}

		if (PrefKeys.gpsAndOrNetworkUseEnabled.getValue()) {
			initLocationUpdates2();
		}

		// Message 207 is sent only when no earlier step set headerInitialized.
		if (addressPending && attachmentHelper != null && !headerInitialized) {
			mHandler.sendEmptyMessage(207);
		}
	}

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	private void initWebView() {
		try {
			// The web view is built once; later calls keep the existing one.
			if (webView == null) {
				webView = new EvernoteWebView(appContext);
				webView.setId(R.id.main_content);
				webView.setBackgroundResource(R.drawable.edit_background);
				ViewGroup webViewContent = contentContainer.findViewById(R.id.container_webview);
				webViewContent.addView(webView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				webViewContent.setVisibility(View.VISIBLE);
				// Page scripts reach jsEditBlock under the name "EditBlock", which needs
				// JavaScript turned on below.
				webView.addJavascriptInterface(jsEditBlock, "EditBlock");
				webView.setWebViewClient(new NoteWebViewClient());
				WebSettings webViewSettings = webView.getSettings();
				webViewSettings.setDisplayZoomControls(false);
				webViewSettings.setJavaScriptEnabled(true);
				webViewSettings.setLoadsImagesAutomatically(true);
				webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webViewSettings.setBlockNetworkImage(false);
				webViewSettings.setBuiltInZoomControls(true);
				webViewSettings.setSupportZoom(true);
				webViewSettings.setDomStorageEnabled(true);
				// The cache path is the application's own cache directory.
				webViewSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
				webViewSettings.setAppCacheEnabled(true);
			}
		} catch (Exception e) {
			// Any failure while building the web view shows the problems_opening_note message.
			LOG.error("Failed to initialize web view", e);
			showMessageResource(R.string.problems_opening_note);
		}
	}

    /**
     * A title is 1 to 255 characters. The first and last may be neither control characters nor any
     * Unicode separator. Up to 253 characters between them may include spaces but no control, line
     * or paragraph separators. For example "a" and "My note" match, " note" does not.
     */
    protected static final Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    private boolean editorDirty;
    protected long elapsedTime;
    protected boolean comingFromSavedState;

    private interface ResultCallback {
        void onResult(boolean found);
    }

    /**
     * The receiver is registered only when an activity is attached.
     */
    private void registerServiceLevelReceiver() {
        if (mActivity != null) {
            IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED");
            this.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NewNoteFragment.this.onServiceLevelChanged();
                }
            };
            ((EvernoteFragmentActivity) this.mActivity).registerReceiver(this.broadcastReceiver, filter);
        }
    }

    @Override
    public void onHostRefresh() {
        exitEditor();
    }

    /**
     * The wait blocks uiHandler's background looper, so the progress dialog and result toast are
     * posted back through mHandler. When handleReplaceAttachmentResult returns -1, the dialog is only hidden and
     * no toast is shown.
     */
    protected void replaceAttachmentWhenReady() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + initLatch.getCount() + '/' + initLatch2.getCount());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog2(3386);
                        }
                    });
                    awaitInitialization();
                    LOG.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + initLatch.getCount() + '/' + initLatch2.getCount());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int resId = handleReplaceAttachmentResult();
                            hideProgressDialog();
                            if (resId != -1) {
                                ToastUtils.show(resId, Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } catch (Exception e2) {
                    LOG.error("handleReplaceAttachmentResultWhenReady(): error:", e2);
                    ToastUtils.show(R.string.generic_error_try_again, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * The check icon shows only while the note is ready to save and not yet saved.
     */
    public MaterialMenuDrawable.IconState getNavigationIcon() {
        return isReadyToSave() && !toolbarUpdater.isSaved() ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
    }

    protected io.reactivex.Completable buildAttachmentTask(final Attachment attachment) {
        return attachFile3(attachment, null, new String[]{""});
    }

    /**
     * A null draft is ignored.
     */
    protected void endSession(NoteDraft draft) {
        if (draft != null) {
            draft.release2();
        }
    }

    /**
     * Returns without showing anything when detached or the activity is finishing. An existing
     * dialog is hidden before the new one is built.
     */
    public void showProgressDialog2(final int id) {
        LOG.debug("showProgressDialog(): id:" + id + ' ' + SystemUtils.getStackTraceString(5));
        synchronized (lock) {
            if (!isAttachedToActivity() || ((EvernoteFragmentActivity) mActivity).isFinishing()) {
                return;
            }
        }
        LOG.debug("showProgressDialog(): activity is attached");
        hideProgressDialog();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read again here, since it may have gone between the check above
                // and this runnable.
                final BetterFragmentActivity mActivity = NewNoteFragment.this.mActivity;
                if (mActivity != null && !((EvernoteFragmentActivity) mActivity).isExited()) {
                    // Kept as the current dialog too, which hideProgressDialog dismisses.
                    currentDialog = activeDialog = createProgressDialog(id);
                    activeDialog.show();
                }
            }
        });
    }

    /**
     * Releases anyone waiting on initLatch2 once the rich text is set. The composer view is made
     * visible 10 ms later, and only for editable notes.
     */
    @Override
    public void onComplete2() {
        LOG.debug("setRichTextSuccess() --- callback received. countDown rich text");
        markNoteLoaded();
        initLatch2.countDown();
        if (this.isEditable) {
            getComposerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getComposerView().setVisibility(View.VISIBLE);
                    if (isScanListActive() && !hasContentChanged()) {
                        toolbarController.applyVisibilityState(true);
                    }
                    hideProgressDialog();
                }
            }, 10L);
        }
        if (this.isEditInProgress) {
            updateSaveTime();
        }
        Tracker.trackEvent("internal_android_show", getGAName(), "/editNormal", 0L);
        // A pending delete is handled once: the dialog is removed, the flag is cleared and the
        // view is refreshed.
        if (this.isDeletePending) {
            betterRemoveDialog(3379);
            this.isDeletePending = false;
            ToastUtils.showLong(R.string.note_updated_label);
            refreshNoteView();
        }
        // The quota choice screen opens only when the state mask passes hasBit8, the test allows
        // it and the network is reachable. Its result returns with request code 6666.
        if (PermissionFlags.hasBit8(this.cursorPosition) && QuotaChoiceScreenTest.showChoiceScreen() && !AppHelper.isNetworkUnreachable(this.mActivity)) {
            startActivityForResult(GnomeWebViewActivity.createQuotaIntent(this.mActivity, getAccount(), this.linked), 6666);
        }
        checkForUpsellResources(new UpsellCallback() {
            @Override
            public void onResult(boolean found) {
                if (found) {
                    Tracker.trackTestEvent("split_test", "DRDNOTE_26009_DocSearchViewMsg", "saw_file");
                }
            }
        });
    }

    @Override
    protected void onHelperFailed() {
        LOG.error("Unable to create notes helper");
        showMessageResource(R.string.note_not_found_message);
    }

    protected void beginEditing() {
        initLockedNote();
    }

    /**
     * The banner is reset before being filled in. Passing false hides it instead.
     */
    protected void updateTopBanner2(boolean shown) {
        TopStaticBannerView topBanner = getTopBanner(shown);
        if (topBanner != null) {
            if (shown) {
                topBanner.reset();
                topBanner.setBackgroundColor(((EvernoteFragmentActivity) this.mActivity).getResources().getColor(R.color.top_banner_pink_color));
                topBanner.setMessage(R.string.banner_note_not_synced);
                topBanner.setTextColor(((EvernoteFragmentActivity) this.mActivity).getResources().getColor(R.color.top_banner_pinktext_color));
                topBanner.setIconVisible(true);
                topBanner.setNormalButton(R.string.upgrade_account_button, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewNoteFragment newNoteFragment = NewNoteFragment.this;
                        newNoteFragment.startActivity(WebActivity.createPlainIntent(newNoteFragment.mActivity, Uri.parse(SyncService.getSyncHelpUri())));
                    }
                });
                return;
            }
            topBanner.setHidden(true);
        }
    }

    /**
     * Attachments are keyed by content hash, so two resources with the same content keep only the
     * later one, and a warning is logged. An empty list yields an empty map.
     */
    public Map<String, Attachment> buildAttachmentMap2(List<DraftResource> draftResources) throws IOException {
        Map<String, Attachment> map = new HashMap<>();
        for (DraftResource resource : draftResources) {
            LOG.info("buildAttachmentMap()::uri=" + resource.getUri());
            Resource attachment = new Attachment(appContext, 0, null, resource);
            if (map.put(attachment.getHashHex(), (Attachment) attachment) != null) {
                LOG.warn("Duplicate attachment " + resource.getUri());
            }
        }
        return map;
    }

    /**
     * The post-it count drops only for attachments whose appData holds "postit". Any exception is
     * logged at debug level and swallowed, so steps already done stay applied.
     */
    protected void removeAttachment(Attachment attachment) {
        try {
            Bundle appData = attachment.appData;
            if (appData != null && appData.containsKey("postit")) {
                this.postItCount--;
            }
            minusNoteAttachmentSize2(attachment.mime, attachment.length);
            this.composer.updateAttachment(attachment);
            updateSaveTime();
        } catch (Exception e2) {
            LOG.debug("Failed to remove attachment", e2);
        }
    }

    /**
     * Synchronized, and skipped while an upsell dialog is already showing. The search upsell is
     * tried first when an upsell resource exists; the quota upsell runs only if that one was not
     * shown.
     */
    protected synchronized void showUpsellDialog(String caller) {
        LOG.debug("showUpsellDialog - called by " + caller);
        if (UpsellDialogActivity.isShowingDialog()) {
            LOG.debug("showUpsellDialog - isShowingDialog() returned true; aborting");
            return;
        }
        checkForUpsellResources(new UpsellCallback() {
            @Override
            public void onResult(boolean found) {
                boolean shown = false;
                if (found) {
                    shown = UpsellDialogActivity.showSearchUpsellDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.IN_NOTE);
                    if (shown) {
                        LOG.debug("showUpsellDialog - SearchUpsellDialog was shown; returning now");
                    } else {
                        LOG.debug("showUpsellDialog - SearchUpsellDialog was NOT shown; continuing");
                    }
                }
                if (!shown) {
                    boolean shown1 = UpsellDialogActivity.showQuotaUpsellDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.IN_NOTE);
                    LOG.debug("showUpsellDialog - has attachment, QuotaUpsellDialog shown = " + shown1);
                }
            }
        });
    }

    /**
     * Same-state notifications are ignored. Any state other than HIDDEN closes the composer's
     * editor. The comment menu item is refreshed only on moves into or out of HIDDEN.
     */
    @Override
    public void onStateChanged(FormattingToolbarManager.ToolbarState old, FormattingToolbarManager.ToolbarState newState) {
        if (old == newState) {
            return;
        }
        if (newState != FormattingToolbarManager.ToolbarState.HIDDEN) {
            this.composer.onEditorClosed();
        }
        if (newState == FormattingToolbarManager.ToolbarState.HIDDEN || old == FormattingToolbarManager.ToolbarState.HIDDEN) {
            Menu menu = optionsMenu;
            MenuItem item = menu == null ? null : menu.findItem(R.id.menu_comment);
            if (item != null) {
                showCommentItem(item);
            }
        }
    }

    /**
     * The dialog cannot be cancelled. With pendingLoad empty it offers edit anyway and save;
     * otherwise it offers only a save button. Save errors are logged, not rethrown.
     */
    protected Dialog createLockEditingDialog() {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity).setTitle(R.string.note_locked_by_other_user_title).setMessage(R.string.note_locked_by_other_message).setCancelable(false);
        if (TextUtils.isEmpty(this.spaceGuid)) {
            builder.setNegativeButton(R.string.note_lock_edit_anyway, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.trackEvent("note", "note_action", "edit_anyway", 0L);
                    NewNoteFragment.this.betterRemoveDialog(3378);
                    NewNoteFragment.this.disableLockFlow();
                    NewNoteFragment newNoteFragment = NewNoteFragment.this;
                    // After a restore from saved state, edit anyway does not call initLockedNote.
                    if (!newNoteFragment.comingFromSavedState) {
                        newNoteFragment.initLockedNote();
                    }
                }
            }).setPositiveButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        NewNoteFragment.this.saveDraft();
                    } catch (Throwable th) {
                        LOG.error(th, th);
                    }
                }
            });
        } else {
            builder.setPositiveButton(R.string.note_lock_revert_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        NewNoteFragment.this.saveDraft();
                    } catch (Throwable th) {
                        LOG.error(th, th);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Returns a byte sum: the attachment base size plus baseByteCount.
     */
    public long getElapsedTime() {
        return getAttachmentBaseSize() + baseByteCount;
    }

    public void showWechatShareGuide() {
        View v = null;
        try {
            if (getView() != null) {
                v = getView().findViewById(R.id.note_menu_public_share);
            }
        } catch (Exception e2) {
            LOG.error(e2);
        }
        // The guide shows only when the view is visible, and the preference is written only after
        // it shows.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            com.evernote.ui.widget.TooltipPopup.Builder builder = new com.evernote.ui.widget.TooltipPopup.Builder(getHostActivity())
                    .backgroundColor(R.color.new_evernote_green)
                    .textColor(com.evernote.android.multishotcamera.R.color.white)
                    .textSize(R.dimen.skittle_tutorial_wechat_share_size)
                    .text(getString(R.string.note_share_guide_tooltip))
                    .interpolator(new FastOutSlowInInterpolator())
                    .width(R.dimen.skittle_tutorial_wechat_share_width);
            builder.anchor(v);
            builder.show();
            PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putBoolean("wechat_share_guide_showed", true).apply();
        }
    }

    /**
     * The length doubles as a status code: 0 shows a toast, -1 runs the paywall for the uri, and
     * -2 rejects silently. All three, and a null uri, return false.
     */
    protected boolean canAttachFile2(@Nullable final Uri uri, @Nullable String mimeType, long length) {
        if (uri == null) {
            return false;
        }
        if (length == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(R.string.note_attachment_add_failed);
                }
            });
            return false;
        } else if (length == -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    enforcePaywall(uri);
                }
            });
            return false;
        } else if (length == -2) {
            return false;
        } else {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeResolver.resolveUriMimeType(uri, this.appContext);
            }
            // Non-image types pass at any other length. Only images are checked against the size
            // limit, and an oversize image shows dialog 3416 instead.
            if (!MimeResolver.isAnyImageMimeType(mimeType) || isWithinSizeLimit(length)) {
                LOG.info("canAttachFile()::true for mimeType=" + mimeType + " of size " + length);
                return true;
            }
            betterShowDialog(3416);
            return false;
        }
    }

    public EditorMetaSettings validateTitle() {
        EditorMetaSettings meta = new EditorMetaSettings();
        // Each whitespace character becomes one space after trimming, so "My\tnew\nnote" becomes
        // "My new note". Runs are not collapsed, so "a\n\nb" gives "a  b".
        meta.hint = this.headerTitle.getText().toString().trim().replaceAll("\\s", " ").trim();
        // An empty or non-matching title is replaced. With addressPending false it becomes a fixed
        // default string, with notebookIndex 0 and flag set; otherwise a title is generated from
        // the body.
        if (TextUtils.isEmpty(meta.hint) || !titlePattern.matcher(meta.hint).matches()) {
            if (!this.addressPending) {
                meta.hint = this.appContext.getString(R.string.default_note_title_untitled);
                meta.notebookIndex = 0;
                meta.flag = true;
            } else {
                if (this.isEditable) {
                    this.attachmentHelper.useBodyAsTitle = this.composer.isRichTextReady();
                    this.attachmentHelper.bodyText = this.composer.getRichText();
                }
                this.attachmentHelper.generateAutoTitle2(this.appContext, true, meta);
                Tracker.trackEvent("internal_android_click", "NewNoteFragment", "AutoTitleAccepted", 1L);
            }
        }
        return meta;
    }

    /**
     * Resource groups go through removeAttachment so the post-it count and note size are adjusted
     * too. Other groups are removed from the composer directly.
     */
    protected void removeRichViewGroup2(RichViewGroup richViewGroup) {
        try {
            if (richViewGroup instanceof ResourceViewGroup) {
                removeAttachment(((ResourceViewGroup) richViewGroup).getAttachment());
            } else {
                this.composer.removeRvg(richViewGroup);
            }
            updateSaveTime();
        } catch (Exception e2) {
            LOG.debug("Failed to remove richViewGroup", e2);
        }
    }

    @Override
    protected boolean isReadOnlyMode() {
        return !isSaveEnabled() || hasContentChanged();
    }

    public Uri buildNoteLink() {
        return ScannableUris.getNotesUri(isBusiness(), this.linked).buildUpon().appendEncodedPath(getNoteGuid2()).build();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Runs under saveLock so a save cannot interleave with setup. For title, tags and location,
     * the intent's value wins and the stored metadata is used only when the intent gives none.
     */
    protected void startEditing2(@NonNull IntentParser intentParser, Map<String, Attachment> attachmentMap) {
        synchronized (this.saveLock) {
            MetaInfo metaInfo = this.draftManager.getNoteMetadata();
            this.isEditable = this.draftManager.isCommonEditor();
            LOG.debug("startEditing(): mbIsSimpleRichText:" + this.isEditable);
            this.isEditInProgress = intentParser.hasNoteTarget();
            setSourceUrl(intentParser.getNotebookGuid());
            // Falls back to the metadata notebook only when notebookGuid is still null after the
            // intent's value was applied.
            if (notebookGuid == null) {
                setSourceUrl(metaInfo.getNotebookGuid());
            }
            startSyncForAccount(this.notebookGuid);
            String newNoteTitleString = intentParser.getTitle();
            this.headerTitle.setTextWithoutTriggeringTextChangedListeners(newNoteTitleString != null ? newNoteTitleString : metaInfo.getTitle());
            this.reminder = metaInfo.getReminder();
            refreshReminderUI();
            updateTitleView();
            // cursorPosition holds the note state mask from the metadata, which onComplete2 later
            // tests with hasBit8.
            this.cursorPosition = metaInfo.getNoteStateMask();
            this.tagNames = intentParser.getTags();
            if (tagNames == null) {
                this.tagNames = this.draftManager.getTags();
            }
            this.lastSavedHtml = metaInfo.getSourceUrl();
            Position newPosition = intentParser.getLocation();
            if (newPosition.isValid()) {
                this.position = newPosition;
                // A valid location from the intent also sets isReadOnly.
                this.isReadOnly = true;
            } else {
                this.position = metaInfo.getPosition();
            }
            if (this.isEditable) {
                startSimpleRichTextEditing2(intentParser, attachmentMap);
            } else {
                startWebViewStyleEditing(false);
            }
            exitEditor();
        }
    }

    @Override
    protected void openNotebookPicker() {
        Intent intent = new Intent(this.mActivity, NotebookPickerActivity.class);
        // The notebook in scrollPosition is preselected when it is non-empty; otherwise
        // notebookGuid is.
        intent.putExtra("EXTRA_SELECTED_NB_GUID", TextUtils.isEmpty(this.scrollPosition) ? this.notebookGuid : this.scrollPosition);
        intent.putExtra("EXTRA_NOTE_GUID", getNoteGuid2());
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        // Only members whose role is neither none nor owner are limited to co-spaces.
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", getVelviTraRole() != MemberRole.ROLE_NONE.getRole() && getVelviTraRole() != MemberRole.OWNER.getRole());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", this.spaceGuid);
        // Space selection is turned off when pendingLoad holds no co-space id.
        if (TextUtils.isEmpty(this.spaceGuid)) {
            intent.putExtra("EXTRA_SPACE_DISABLE", true);
        } else {
            intent.putExtra("EXTRA_SPACE_DISABLE", false);
        }
        NotebookRestrictions restrictions = this.notebookRestrictions;
        if (restrictions != null) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", NotebookFlags.toFlags(restrictions));
        }
        intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
        startActivityForResult(intent, 3);
    }

    public final boolean isReadOnlyView() {
        return !hasContentChanged() && !isAccountMismatch();
    }

    // Schedules the lock check right away or after 50 seconds.
    protected void acquireSyvoTro(boolean sync) {
        this.delayedCheckPending = true;
        // Removing the queued check first keeps only one pending, so each call restarts the 50
        // second delay.
        this.mHandler.removeCallbacks(this.lockCheckRunnable);
        this.mHandler.postDelayed(this.lockCheckRunnable, sync ? 0L : 50000L);
    }

    /**
     * Business accounts get a toast and no gallery. The gallery opens as not editable, with the
     * notebook passed only for linked notes.
     */
    public void openGallery(Uri uri, int initialPosition) {
        if (isBusiness()) {
            ToastUtils.show(R.string.business_gallery_unavailable_toast, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(this.mActivity, GalleryActivity.class);
        intent.putExtra("GUID", getNoteGuid2());
        intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
        intent.putExtra("EXTRA_IMAGE_POSITION", initialPosition);
        intent.putExtra("EXTRA_NOTE_NOT_EDITABLE", true);
        if (this.linked) {
            intent.putExtra("LINKED_NB", this.notebookGuid);
        }
        if (uri != null) {
            try {
                intent.putExtra("EXTRA_START_URI", uri);
            } catch (Exception e2) {
                LOG.error("Exception while parsing image Uri", e2);
            }
        }
        startActivity(intent);
    }

    protected String defaultTitle = null;
    protected Uri mNotePhotoUri = null;

    protected NewNoteFragment<TextComposer>.ComposerListener attachmentListener;

    protected boolean mbIsEditOnly;

    private NoteAttachmentDialog.AttachType mPendingAttachmentType = null;

    protected boolean isSyncing;
    protected boolean isRefreshing;

    public long lastSaveTime;

    protected boolean canSave;

    protected ViewGroup attachmentsContainer;

    //SalesForce Evernote fields
    private String salesForceUrl;

    private ViewGroup container;

    @WorkerThread
    @Override
    protected void initDataFromHelper2(@NonNull NoteListCursor cursor) {
        // An empty cursor means there is no row for the note yet. monthlySku then keeps its
        // previous value, and the permissions built below still use it.
        if (!cursor.isEmpty()) {
            monthlySku = cursor.getNoteStatus(0);
        }

        if (linked) {
            // For a linked note not yet in the cursor, the notebook guid stands in for the note's
            // guid. Restrictions then come from the notebook instead of the note row.
            linkedNotebookGuid = cursor.isEmpty() ? notebookGuid : cursor.getGuid(0);
            if (!cursor.isEmpty()) {
                notebookRestrictions = NotebookFlags.toRestrictions(cursor.getNoteLevel(0));
            } else {
                notebookRestrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), linkedNotebookGuid).blockingGet();
            }
            businessNote = getAccount().getNotebookProvider().isBusinessNotebook(linkedNotebookGuid);
        } else {
            linkedNotebookGuid = null;
            notebookRestrictions = null;
            businessNote = false;
        }

        // A restricted note overrides everything above with a fully restricted permission set.
        if (isNoteRestricted()) {
            setPermissions(PermissionsHelper.buildFullyRestricted());
        } else {
            setPermissions(PermissionsHelper.buildPermissions(monthlySku, notebookRestrictions, linked));
        }
    }

    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup res;
        // When logged out, the activity is finished but the view is still built. editorMode then
        // stays BASIC.
        if (getAccount().isInvalidated()) {
            editorMode = getAccount().getAccountInfo().getServiceLevel();
        } else {
            ((EvernoteFragmentActivity) mActivity).finish();
        }

        contentContainer = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        setToolbar((Toolbar) contentContainer.findViewById(com.evernote.android.multishotcamera.R.id.toolbar));

        paymentInfo = contentContainer.findViewById(R.id.new_note_payment_info);

        res = contentContainer;
        // The root itself may be the interceptable layout; otherwise it is looked up as a child.
        View interceptorView = res instanceof InterceptableRelativeLayout ? res : res.findViewById(R.id.content_root_container);
        if (interceptorView != null) {

            ((InterceptableRelativeLayout) interceptorView).setTouchInterceptor(new MotionInterceptor() {
                @Override
                public boolean interceptTouch(MotionEvent event) {
                    // Records the time of the latest touch. Returning false lets the touch reach
                    // the views as usual.
                    elapsedTime = System.currentTimeMillis();
                    return false;
                }
            });
        }
        // While the experiment is on, the rich text toolbar preference is forced on, whatever the
        // user set.
        if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
            PrefKeys.prefRichTextToolbarEnabled.setValue(Boolean.TRUE);
        }
        monthlyButton = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);
        yearlyButton = (LinearLayout) inflater.inflate(R.layout.note_ab_custom_view, container, false);
        initHeaderViews();
        setPermissions(new Permissions());
        scrollView = contentContainer.findViewById(R.id.new_note_stretch_scroll_view);

        initTextComposer(contentContainer);

        headerTitle.setClipboardListener(new EvernoteEditText.ClipboardListener() {
            @Override
            public boolean onPaste(CharSequence text, EvernoteEditText editText, int start, int end) {
                try {
                    // Every span is stripped so the title only ever gets plain text. A Spannable
                    // with no spans, or any other type, returns false and is left to the default
                    // paste.
                    if (text instanceof Spannable) {
                        // Only paste plain text
                        Spannable contentPaste = (Spannable) text;
                        Object[] objSpans = contentPaste.getSpans(0, text.length(), Object.class);
                        if (objSpans != null && objSpans.length > 0) {
                            for (Object obj : objSpans) {
                                contentPaste.removeSpan(obj);
                            }
                            // Overwrite the selected text if start != end
                            headerTitle.getText().replace(start, end, contentPaste);
                            return true;
                        }
                    } else if (text instanceof String) {
                        headerTitle.getText().replace(start, end, text);
                        return true;
                    }
                } catch (Throwable t) {
                    LOG.error("title paste", t);
                }
                return false;
            }

            // Returning false keeps the default copy and cut behavior.
            @Override
            public boolean onCopy(SpannableStringBuilder text, EvernoteEditText editText) {
                return false;
            }

            @Override
            public boolean onCut(SpannableStringBuilder text, EvernoteEditText editText) {
                return false;
            }
        });

        headerTitle.setNextFocusForwardId(R.id.note_content_focus_target);
        headerTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_ACTION_DONE or IME_ACTION_NEXT
                if (actionId == 6 || actionId == 5) {
                    focusComposer();
                    return true;
                }
                return false;
            }
        });
        headerTitle.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Tab pressed down
                if (keyCode == KeyEvent.KEYCODE_TAB && event.getAction() == KeyEvent.ACTION_DOWN) {
                    focusComposer();
                    return true;
                }

                return false;
            }
        });

        attachmentsContainer = contentContainer.findViewById(R.id.new_note_attachments_container);
        // The formatting toolbar is set up for every editor with a rich text bar; the editors
        // without one (quick save, card scan) answer false from isScanListActive().
        if (isScanListActive()) {
            toolbarController = composer.getToolbar();
            toolbarController.attachToContainer(attachmentsContainer, this);
        }

        composer.setRichTextWatcher(attachmentListener);

        // Makes the composer at least one screen tall in pixels.
        composer.setMinimumHeight(((EvernoteFragmentActivity) mActivity).getResources().getDisplayMetrics().heightPixels);

        if (ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.VIDEO_CAPTURE, getAccount())) {
            isRefreshing = true;
        }
        if (ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.PAGE_CAMERA, getAccount())) {
            isSyncing = true;
        }

        titleView = contentContainer.findViewById(R.id.new_note_display_title);

        toolbarUpdater.setDirty(false);

        attachmentsContainer.setVisibility(View.GONE);

        actionBarHelper = new RecordingTimerController((TextView) inflater.inflate(R.layout.record_timer, monthlyButton, false), true);

        headerTextView = findTextView(3383);
        headerTextView.setGravity(Gravity.RIGHT);

        // The fragment's own intent wins over the activity's launch intent.
        Intent mIntent = this.mIntent != null ? this.mIntent : ((EvernoteFragmentActivity) mActivity).getIntent();

        if (mIntent.hasExtra("NOTE_STOREURL")) {
            setNoteStoreUrl(mIntent.getStringExtra("NOTE_STOREURL"));
        }

        this.container = contentContainer.findViewById(R.id.new_note_toolbar_container);
        if (this.container != null)
            this.container.setOnClickListener(toolbarClickListener);

        spaceGuid = mIntent.getStringExtra("EXTRA_CO_SPACE_ID");
        scrollPosition = mIntent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        updateTitle(IntentParser.from(mIntent).getNoteGuid());

        // Without a co-space id in the intent, both the role and the space id are looked up by
        // note guid. The space id is filled in only when the result arrives. With an id, only the
        // role is looked up.
        if (TextUtils.isEmpty(spaceGuid)) {
            NoteSpaceHelper.INSTANCE.getRoleInfoByNoteId(this.getNoteGuid())
                    .subscribe(new ResultObserver<Pair<Integer, String>>() {
                        @Override
                        public void onNext(Pair<Integer, String> value) {
                            setVelviTraRole(value.getFirst());
                            spaceGuid = value.getSecond();
                        }
                    });
        } else {
            SpaceRoleHelper.INSTANCE.getRole(spaceGuid)
                    .subscribe(new ResultObserver<Integer>() {
                        @Override
                        public void onNext(Integer value) {
                            setVelviTraRole(value);
                        }
                    });
        }

        // isCursorMoved records whether the extra is present at all; lockable records its value.
        // The lock holder is read only for lockable notes and defaults to 0.
        isCursorMoved = mIntent.hasExtra("note_lock");
        syvoTroState.lockable = mIntent.getBooleanExtra("note_lock", false);
        if (syvoTroState.lockable) {
            lockHolderId = mIntent.getIntExtra("note_lock_userid", 0);
        }

        tagNames = new ArrayList<String>();

        setupEditorListeners();
        attachmentHelper = new ComposerTitleHelper();
        attachmentHelper.setListener(new ComposerTitleHelper.Listener() {
        });
        addressPending = ComposerTitleHelper.isAutoTitleEnabled(appContext);
        inputMethodManager = new KeyboardUtils.InputMethodBridge(SystemServices.getInputMethodBridge(appContext));

        finishSaving();

        // Both early returns hand back the view without restoring state or handling the launch
        // intent.
        if (!AppHelper.isLoggedInOrLaunchLogin(mActivity,
                104, ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            return contentContainer;
        }

        if (!continueInitAfterLoginCheck2()) {
            return contentContainer;
        }

        // A non-empty saved state restores the previous instance. Otherwise the launch intent is
        // processed as a fresh start.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {

            LOG.info("init()::Reading from savedInstanceState()");
            // Replaces the intent chosen above. initNewNote2 below uses this restored intent.
            this.mIntent = (Intent) savedInstanceState.getParcelable("SI_INTENT");

            mHandler.removeMessages(210);
            setDeletedNote(savedInstanceState.getBoolean("SI_IS_DELETED"));
            isNewNote = savedInstanceState.getBoolean("SI_NEW_NOTE");
            attachmentBaseSize = savedInstanceState.getLong("SI_NOTE_ATTACHMENT_SIZE");
            lastSaveTime = savedInstanceState.getLong("SI_NOTE_IMAGE_ATTACHMENT_SIZE");
            baseByteCount = savedInstanceState.getLong("SI_NOTE_CONTENT_SIZE");

            canSave = savedInstanceState.getBoolean("IS_EDIT");

            retryCount = savedInstanceState.getInt("SI_RESULT");
            // The toolbar stays expanded only if it was saved as expanded.
            if (isScanListActive()) {
                if (!savedInstanceState.getBoolean("TOOLBAR_EXPAND")) {
                    toolbarController.hideIfVisible();
                }
            }

            hasUnsavedChanges = savedInstanceState.getBoolean("SI_NOTE_CHANGED_IN_LAST_INSTANCE");
            isLocationRequested = savedInstanceState.getBoolean("SI_ASKED_LOCATION_PERMISSIONS", false);
            askAllPermissionsResume = savedInstanceState.getBoolean("SI_ASK_FOR_ALL_PERMISSIONS_RESUME", false);
            headerInitialized = savedInstanceState.getBoolean("SI_SKIP_LOCATION_CALENDAR_PERMISSION", false);

            hasPendingAttachment = savedInstanceState.getBoolean("SI_PENDING_REPLACE_ATTACHMENT_RESULT", false);
            mPendingAttachmentType = NoteAttachmentDialog.AttachType.of(savedInstanceState.getInt("SI_PENDING_ATTACHMENT_TYPE", -1));
            pendingIntent2 = (Intent) savedInstanceState.getParcelable("SI_PENDING_ATTACHMENT_INTENT");

            attachmentIntent = (Intent) savedInstanceState.getParcelable("SI_PENDING_EDIT_RESOURCE_INTENT");
            awaitingStoragePermission = savedInstanceState.getBoolean("SI_PENDING_EDIT_RESOURCE");
            hasMenu = savedInstanceState.getBoolean("SI_PENDING_EXTERNAL_CAMERA_OPEN", false);

            // A missing flag counts as an empty new note, so that restore path is taken.
            boolean mbNewNoteEmpty = savedInstanceState.getBoolean("SI_IS_NEW_NOTE_EMPTY", true);
            editorDirty = false;

            // Lock details were saved only for lockable notes, so they are read back only then.
            syvoTroState.lockable = savedInstanceState.getBoolean("lockable");
            if (syvoTroState.lockable) {
                comingFromSavedState = savedInstanceState.getBoolean("draft_init");
                pendingIntent = (Intent) savedInstanceState.getParcelable("lock_intent");
                savedState = (Bundle) savedInstanceState.getParcelable("lock_saved_bundle");
            }
            // A fresh Reminder is used when none was saved.
            reminder = IntentUriUtil.getBundleParcelableOrDefault(savedInstanceState, "SI_REMINDER", new Reminder());
            attachment = (Attachment) savedInstanceState.getParcelable("SI_ATTACH_DIALOG_ATTACHMENT");
            attachmentDuplicate = savedInstanceState.getBoolean("SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", false);

            Bundle postItBundle = savedInstanceState.getBundle("SI_POST_IT_MAP");
            if (postItBundle != null) {
                postItInfoMap = PostItSettingsActivity.fromBundle(postItBundle);
            }
            lastPostItValue = savedInstanceState.getInt("SI_POSIT_NB_MAPPED_TAG", -1);

            // Restoring the title this way does not fire the text change listeners.
            headerTitle.setTextWithoutTriggeringTextChangedListeners(savedInstanceState.getString("TITLE"));
            // A default title takes precedence as the hint. Only without one is the auto-title
            // preview used, and only when auto-titling is enabled.
            if (!TextUtils.isEmpty(defaultTitle)) {
                headerTitle.setHint(defaultTitle);
            } else if (addressPending) {
                attachmentHelper.restoreState(savedInstanceState);
                // Show a preview of the generated title as hint
                EditorMetaSettings settings = new EditorMetaSettings();
                // Passing false here produces just a preview. The generated text comes back in
                // settings.hint, and an empty result leaves the current hint unchanged.
                attachmentHelper.generateAutoTitle2(appContext, false, settings);
                String autoTitleHint = settings.hint;
                if (!TextUtils.isEmpty(autoTitleHint)) {
                    headerTitle.setHint(autoTitleHint);
                }
            }

            // This replaces the empty list created earlier. If the key is missing, Bundle returns
            // null, so tagNames can be null after a restore.
            tagNames = savedInstanceState.getStringArrayList("TAG_LIST");
            attachmentPaths = savedInstanceState.getStringArrayList("TAG_LIST_ORIGINAL");

            String mNoteUriStr = savedInstanceState.getString("SI_PICTURE_URI");
            if (!TextUtils.isEmpty(mNoteUriStr)) {
                mNotePhotoUri = Uri.parse(mNoteUriStr);
            }

            draftResource = (DraftResource) savedInstanceState.getParcelable("SI_SOURCE_RESOURCE");
            lastEditTime = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1L);

            String attachmentUriStr = savedInstanceState.getString("SI_PICTURE_SOURCE_URI");
            dismissedTour = savedInstanceState.getBoolean("SI_HIDE_HELP");
            if (!TextUtils.isEmpty(attachmentUriStr)) {
                this.attachmentUri = Uri.parse(attachmentUriStr);
            }

            lastPicDateTaken = savedInstanceState.getLong("SI_PICTURE_LAST_DATE_TAKEN");
            lastPicId = savedInstanceState.getLong("SI_PICTURE_LAST_ID");
            postItCount = savedInstanceState.getInt("SI_POST_IT_COUNT", 0);
            postItLogoAttached = savedInstanceState.getBoolean("SI_POST_IT_LOGO_ATTACHED");
            setSourceUrl(savedInstanceState.getString("NOTEBOOK_GUID"));
            businessNote = savedInstanceState.getBoolean("biz_nb");
            // 0 means no restrictions were saved, and notebookRestrictions then stays null.
            int savedNbRestrictionValue = savedInstanceState.getInt("nb_perm");
            if (savedNbRestrictionValue != 0) {
                notebookRestrictions = NotebookFlags.toRestrictions(savedNbRestrictionValue);
            }
            linked = savedInstanceState.getBoolean("SI_IS_LINKED");

            updateTitle(savedInstanceState.getString("SI_GUID"));
            isEditable = savedInstanceState.getBoolean("SI_IS_SRT");
            startSyncForAccount(notebookGuid);
            boolean mbWasNoteLoaded = savedInstanceState.getBoolean("SI_IS_NOTE_LOADED");

            LOG.info("init()::Instance::mbIsEditNote=" + canSave
                    + "::getGuid()=" + getNoteGuid2()
                    + "::newNoteEmpty=" + mbNewNoteEmpty
                    + "::mbIsSimpleRichText=" + isEditable
                    + "::wasNoteLoaded=" + mbWasNoteLoaded);

            // There are four cases. A non-empty, loaded note restores its full state. A non-empty,
            // unloaded note is re-initialized from the manipulate intent, and only for the two
            // actions listed; any other action does nothing. An empty, loaded note restores
            // new-note state. An empty, unloaded note starts over from the intent.
            if (!mbNewNoteEmpty) {
                if (mbWasNoteLoaded) {
                    initExistingNoteFromSavedInstance2(savedInstanceState, true);
                } else {
                    Intent intent = getManipulateIntent2();
                    String action = intent.getAction();
                    if ("com.obnevio.scannable.action.EDIT_NOTE".equals(action)) {
                        initExistingNote2(null);
                    } else if ("com.obnevio.scannable.action.UPDATE_NOTE".equals(action)) {
                        initExistingNote2(intent);
                    }
                }
            } else {
                if (mbWasNoteLoaded) {
                    initNewNoteFromSavedInstance(savedInstanceState);
                } else {
                    initNewNote2(mIntent);
                }
            }

            //Salesforce
            salesForceUrl = savedInstanceState.getString("SI_SALES_FORCE_URL");
            decryptionRequest = (DecryptionRequest) savedInstanceState.getParcelable("SI_DECRYPTION_REQUEST");

            // -1 means no position was saved. Otherwise the rich view group at that index is
            // selected again.
            currentUsn = savedInstanceState.getInt("SI_NAVIGATION_VIEW_POS", -1);
            if (currentUsn != -1) {
                composerView = composer.getRvgAt(currentUsn);
            }
        } else {
            processLaunchIntent();
        }

        return contentContainer;
    }

    public boolean isFeatureEnabled(int index) {
        return DialogIdHelper.isSameDialog(index, this);
    }

    /**
     * Returns false when either guid is null. It is true only when both exist and differ.
     */
    public boolean hasGuidChanged(Intent intent) {
        String guid = IntentParser.from(intent).getNoteGuid();
        String currentGuid = getNoteGuid2();
        return !(currentGuid == null || guid == null) && !currentGuid.equals(guid);
    }

    /**
     * Relaunches with the same intent and its extras. Both the zero transition and the
     * no-animation flag are set, so neither the close nor the reopen animates.
     */
    protected void restartActivity() {
        Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
        ((EvernoteFragmentActivity) mActivity).overridePendingTransition(0, 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finishActivity();
        startActivity(intent);
    }

    /**
     * The toast is shown only when the intermediate save reports success.
     */
    protected void saveAndContinue2(boolean showSaveMessage) {
        LOG.debug("saveAndContinue() bShowSaveToast=" + showSaveMessage);
        if (saveIntermediate2(true, false, null) && showSaveMessage) {
            showNameToast();
        }
    }

    private Location cacheLocation;

    protected boolean isLoaded = false;

    protected long loadStartTime;

    /**
     * Initialize rich text for empty note.
     */
    protected void startNewNote2(Intent intent) {
        askForAllPermissions(intent);
        markNoteLoaded();
        final Runnable clearNote = new Runnable() {
            @Override
            public void run() {
                composer.clearAll();
                composer.setVisibility(View.VISIBLE);
                // As onComplete2 for a loaded note: the bar's container stays hidden from createContentView until this.
                if (isScanListActive() && !hasContentChanged()) {
                    toolbarController.applyVisibilityState(true);
                }
            }
        };
        // Snapshot intents clear the composer after 1000 ms instead of at once.
        if (isSnapshotAction(intent)) {
            mHandler.postDelayed(clearNote, 1000L);
        } else {
            clearNote.run();
        }
        isEditable = true;
        setSuppressed(true);
        startSyncForAccount(notebookGuid);
        LOG.debug("startNewNote(): it is a new note, countDown rich text, considered done");
        // Releases anything waiting on initLatch2, since a new note has no rich text to load.
        initLatch2.countDown();
        exitEditor();

        final String action = intent.getAction();
        handleSendIntent(intent);

        if ("com.obnevio.scannable.action.CREATE_NEW_NOTE".equals(action)) {
            addAttachmentsFromIntent(intent);
            handleMultishotResult(getAccount(), intent, -1, false);
        } else if ("com.obnevio.scannable.action.NEW_SNAPSHOT".equals(action)) {
            if (mLoadedTutorialSteps.get(Tutorial.TutorialStepId.LAUNCH_MULTISHOT_AND_WAIT) != null) {
                resetViewState();
            } else {
                openCamera();
            }
        } else if ("com.obnevio.scannable.action.CREATE_NEW_NOTE_REMINDER".equals(action)) {
            reminder.setOrder(new Date());
            updateSaveTime();
            refreshToolbar();
            refreshReminderUI();
            ToastUtils.show(R.string.tooltip_create_reminder_body, Toast.LENGTH_LONG);
        } else if ("com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)) {
            // When no upsell is due, only a toast is shown and the view state is not reset.
            if (!ServiceLocator.features().shouldShowUpsell(appContext, PremiumFeatureGate.PremiumFeature.PAGE_CAMERA, null)) {
                ToastUtils.showText(((EvernoteFragmentActivity) mActivity).getResources().getString(R.string.extra_premium_title), Toast.LENGTH_LONG);
                Tracker.trackEvent("internal_android_show", "GoTakePageCamera_NA", "", 0L);
            } else {
                Tracker.trackEvent("internal_android_show", "GoTakePageCamera_Widget", "", 0L);
                resetViewState();
            }
        } else if ("com.obnevio.scannable.action.NEW_VOICE_NOTE".equals(action)) {
            // Runs 1500 ms later, and only if the fragment is still attached by then.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAttachedToActivity()) {
                        handleVoiceRecord();
                    }
                }
            }, 1500L);
        } else if ("com.obnevio.scannable.action.NEW_ATTACHMENT_NOTE".equals(action)) {
            Intent attachFileIntent = getAttachFileIntent();
            addPinLockBonus(PinLockHelper.PinLockBonus.FILE_ATTACH);
            // If no activity can handle the picker, the failure is ignored and the note stays
            // open.
            try {
                startActivityForResult(attachFileIntent, 103);
            } catch (Exception e) {
                // ignored
            }
        } else if (Intent.ACTION_SEND.equals(action)) {
            addAttachmentsFromIntent(intent);
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            addAttachmentsFromIntent(intent);
        } else if ("com.obnevio.scannable.action.NEW_HANDWRITING".equals(action)) {
            composer.insertNewInk2();
        } else if ("com.obnevio.scannable.action.NEW_POST_IT_NOTE".equals(action) ||
                "com.obnevio.scannable.action.NEW_BUSINESS_CARD_NOTE".equals(action)) {
            openCamera();
        } else if (13 == IntentParser.from(intent).getNoteType()) {
            startNewChecklist2();
        }

        // Tracked only while the account holds at most one note.
        if (getAccount().getAccountInfo().getNoteCount() <= 1) {
            Tracker.trackAction("nau", "note_editor_action", "new_note_shown");
        }
    }

    @Override
    protected boolean handleSyvoTroMessage(Message msg) {
        switch (msg.what) {
            case 201:
                finishActivity();
                return true;
            case 205:
                mHandler.removeMessages(205);

                cacheLocation = currentLocation;
                // Only the first location update goes on to an address lookup; later updates only
                // refresh cacheLocation.
                if (isFirstLaunch) {
                    isFirstLaunch = false;
                    mHandler.sendEmptyMessage(206);
                }
                return true;
            case 203:
                // Re-posts itself every 1000 ms while actionDeferred stays set. Clearing the flag
                // ends the loop at the next tick.
                if (actionDeferred) {
                    actionBarHelper.updateTime();
                    mHandler.sendEmptyMessageDelayed(203, 1000L);
                }
                return true;
            case 206:
                mHandler.removeMessages(206);
                if (cacheLocation != null && addressPending) {
                    // The lookup runs off the handler thread, which is why address is volatile.
                    new Thread() {
                        @Override
                        public void run() {
                            fetchAddress();
                        }
                    }.start();
                }
                return true;
            case 207: {
                // Title hints are only changed while finishing and while an address is still
                // awaited.
                if (!isFinishing || !addressPending) {
                    return true;
                }
                // use the generated auto title as the title hint
                if (address != null) {
                    attachmentHelper.address = address;
                }

                EditorMetaSettings settings = new EditorMetaSettings();
                attachmentHelper.generateAutoTitle2(mActivity, false, settings);
                String autoTitle = settings.hint;
                String oldHint = headerTitle.getHint().toString();
                // Hint priority: defaultTitle, then the generated title, then the untitled string.
                if (!TextUtils.isEmpty(defaultTitle)) {
                    headerTitle.setHint(defaultTitle);
                } else if (!TextUtils.isEmpty(autoTitle)) {
                    headerTitle.setHint(autoTitle);
                    String currentText = headerTitle.getText().toString().trim();
                    // The text is replaced only when it equals the previous hint, i.e. it holds
                    // the old automatic title and not typed text. Empty text is left alone.
                    if (!TextUtils.isEmpty(currentText) && oldHint.equals(currentText)) {
                        headerTitle.setText(autoTitle);
                    }
                } else {
                    headerTitle.setHint(R.string.untitled_note);
                }
                return true;
            }
            case 208:
                showProgressDialog2(3386);
                return true;
            case 209:
                showProgressDialog2(3394);
                return true;
            case 210:
                LOG.info("Starting deferred save");
                saveNoteState(null);
                return true;
            case 211:
                LOG.info("Starting deferred save");
                if (msg.obj instanceof Attachment) {
                    Attachment attachment = (Attachment) msg.obj;
                    String mimeType = attachment.mime;
                    if (mimeType != null) {
                        // Substring match, so any MIME type containing "pdf" is attached directly.
                        // A null MIME type, or one that is neither PDF nor image, is dropped.
                        if (mimeType.contains("pdf")) {
                            attachToNote(attachment, true);
                        } else if (MimeResolver.isAnyImageMimeType(attachment.mime)) {
                            handleMarkupImage2(attachment);
                        }
                    }
                }
                return true;
        }
        return super.handleSyvoTroMessage(msg);
    }

    public boolean isReady() {
        return exitRequested;
    }

    /**
     * Save the current draft; if no draft exists yet, the save is deferred until the note is loaded.
     */
    protected void saveDrafts2(final boolean done, final boolean sync, final NoteDraft.SaveCallback callback) {
        LOG.debug("saveDrafts(): starting on thread#" + Thread.currentThread().getId()
                + " done:" + done + " sync:" + sync);

        // Serialised on saveLock with other draft saves. With no draft yet, the call re-runs
        // itself once the note is loaded, and a 5 s fallback (5 * 1000 ms) answers the callback
        // with a null conflict response if loading takes longer. Only one fallback is created, and
        // it answers the callback of the call that created it.
        synchronized (saveLock) {

            if (draft == null) {
                LOG.debug("saveDrafts(): draft is null");
                runWhenNoteLoaded(new Runnable() {
                    @Override
                    public void run() {
                        saveDrafts2(done, sync, callback);
                        mHandler.removeCallbacks(pendingRunnable);
                    }
                });

                if (pendingRunnable == null) {
                    pendingRunnable = new Runnable() {
                        @Override
                        public void run() {
                            NoteDraft.notifyConflictResponse(callback, null);
                        }
                    };

                    mHandler.postDelayed(pendingRunnable, 5 * 1000L);
                }
                return;
            }

            try {
                composer.stopInputFromKeyboard2();
                // On done, the default branch always uploads: sync only reaches saveWithTimeout,
                // which waits at most 10 * 1000 = 10000 ms. The title is updated from the draft's
                // guid in both cases.
                if (done) {
                    if (isNotebookChanged(draft.getMetaInfo())
                            && composer instanceof RichTextComposerNative) {
                        draft.saveWithTimeout(appContext, sync, 10 * 1000L);
                    } else {
                        LOG.debug("saveDrafts(): saving with done:true and sync:" + sync);
                        draft.save2(true, true, callback);
                    }
                    updateTitle(draft.getMetaInfo().getGuid());
                } else {
                    LOG.debug("saveDrafts(): saving with done:false and sync:" + sync);
                    draft.save2(false, sync, callback);
                    // Records that something was saved without finishing. saveNote2 relies on it
                    // to request a sync when validation reports the note as unchanged.
                    hasUnsavedChanges = true;
                }
            } catch (Exception e) {
                LOG.error("saveDrafts()::error" + e.toString(), e);
            }
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets init tasks run in parallel instead of on AsyncTask's serial
     * executor.
     */
    @MainThread
    protected void executeInitTask(InitTaskCallback callback) {
        (new GenericAsyncTask<>(callback)).executeOn(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Get the name of the workspace of the notebook.
     *
     * @param account
     *
     * @return workspace name or null.
     */
    @WorkerThread
    @Nullable
    protected String getNotebookName(Account2 account) {
        if (!linked) {
            return null;
        }

        String guid = account.getNotebookProvider().getWorkspaceGuid(notebookGuid);
        String name = null;

        if (guid != null) {
            name = account.getNotebookDao().getWorkspaceData(guid)
                    .toObservable()
                    .map(new Function<WorkspaceDataObject, String>(){
                        @Override
                        public String apply(WorkspaceDataObject workspceDO) throws Exception {
                            return workspceDO.getWorkspace().getName();
                        }
                    })
                    .firstElement()
                    .blockingGet();
        }

        return name;
    }

    /*********** Handle Saving and Exit ************************************************************/

    protected void showAlreadyLockedDialog() {
        LOG.debug("handleAlreadyLocked(): showing new lock dialog");
        betterShowDialog(3378);
    }

    protected boolean saveIntermediate2(boolean upload, boolean waitForServer, NoteDraft.SaveCallback callback) {
        return saveIntermediateInternal(upload, waitForServer, false, callback);
    }

    protected void onAttachOptionSelected(@NonNull NoteAttachmentDialog.AttachType attachType) {
        // Cleared on every selection; only RECORD_AUDIO leaves it set.
        pendingAttachmentType = null;
        addPinLockBonus(PinLockHelper.PinLockBonus.FILE_ATTACH);
        if (attachType.mimeType != null) {
            // Photos go to the gallery (request 122) and skip the switch. Other types with a MIME
            // type open a multi-select picker (request 103) and then still fall through to the
            // switch.
            if (attachType == NoteAttachmentDialog.AttachType.ATTACH_PHOTO) {
                startActivityForResult(new Intent(mActivity, GalleryMainActivity.class).putExtra("EXTRA_FROM_PAGE", "NewNoteFragment"), 122);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(attachType.mimeType);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            try {
                startActivityForResult(intent, 103);
                Tracker.trackEvent("internal_android_show", "GoAttach", attachType.mimeType, 0L);
            } catch (Exception e) {
                // ignored
            }
        }

        switch (attachType) {
            case ATTACH_FILE                : attachFile(); break;
            case CREATE_HANDWRITING         :
                SharedPreferences preferences = PromoPrefs.getPrefs(mActivity);
                // Stores the first use time once and never overwrites it.
                if (!preferences.contains("fd_ink")) {
                    preferences.edit().putLong("fd_ink", System.currentTimeMillis()).apply();
                }
                // The intro dialog is shown once, but not during a tutorial; then it waits for the
                // next use outside one.
                if (!preferences.contains("fd_ink_nav") && !TutorialManager.INSTANCE.isInTutorial()) {
                    preferences.edit().putLong("fd_ink_nav", System.currentTimeMillis()).apply();
                    betterShowDialog(3412);
                }
                composer.insertNewInk2();
                break;
            case TAKE_PHOTO                 : openCamera(); break;
            case RECORD_AUDIO               :
                pendingAttachmentType = attachType;
                handleVoiceRecord();
                break;
            case LINK_DRIVE_FILE            :
                LOG.debug("Link Google Drive File");
                break;
            case LINK_NEW_GOOGLE_DOC        :
                LOG.debug("Link New Google Doc");
                break;
            case LINK_NEW_GOOGLE_SPREADSHEET:
                LOG.debug("Link New Google Spreadsheet");
                break;
            case OCR:
                Tracker.trackAction("note", "click_ocr_btn", "add_option");
                break;
        }
    }

    protected boolean hasLocationPermission() {
        // Location is allowed only when the preference is on and the permission is granted.
        if (PrefKeys.gpsAndOrNetworkUseEnabled.getValue()) {
            if (!PermissionManager.get().hasPermission(Permission.LOCATION)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    protected boolean saveIntermediateInternal(final boolean upload, boolean waitForServer, boolean forceIfNeeded, final NoteDraft.SaveCallback callback) {
        LOG.info("saveIntermediate()::sync=" + upload + "++++++++++++++++++++++++++++++++++");
        // Drops a queued deferred save (message 210) so it does not run again after this explicit
        // save.
        mHandler.removeMessages(210);
        if (draft != null && isEditable) {
            // Content counts as present while actionDeferred is set or ink is open, even if
            // hasContent() is false; only then is the editor's open input closed first. The draft
            // itself stays open: a released draft saves nothing.
            final boolean hasContent = actionDeferred || ((composer != null && composer.isInkEditorOpen()) || hasContent());
            final NoteDraft currentDraft = draft;

            if (hasContent) {
                composer.stopInputFromKeyboard2();
            }

            ItemConsumer<Boolean> saveCallback = new ItemConsumer<Boolean>() {
                @Override
                public void accept(Boolean isDirty) {
                    if (isDirty || hasContent) {
                        // The web editor's draft reads the note's content from the page, which
                        // answers on the main thread: its save runs on a worker thread.
                        if (NewNoteFragment.this instanceof CeNoteFragment && AppHelper.isOnMainThread()) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    currentDraft.save2(false, upload, callback);
                                }
                            }).start();
                        } else {
                            currentDraft.save2(false, upload, callback);
                        }
                    } else {
                        NoteDraft.notifyConflictResponse(callback, null);
                    }
                }
            };
            Optional<Boolean> result;
            if (waitForServer) {
                // Skips the dirty-state check. The save goes ahead for any CeNoteFragment or when
                // content exists, and the empty result makes this method return true.
                saveCallback.accept(this instanceof CeNoteFragment || hasContent());
                result = Optional.empty();
            } else {
                result = applyWithCurrentState(saveCallback);
            }

            // An empty result counts as started, so the method returns true unless the check
            // yields false.
            return result.orElse(true);
        } else {
            LOG.info("draft is null or complex rich text");
            // saveIntermediate2 always passes false here, so only direct callers can start a
            // background sync without a draft.
            if (forceIfNeeded) {
                LOG.debug("if we haven't created a draft, but still want to sync, start it now");
                NoteDraft.notifyBgSyncStarted(callback, getNoteGuid2());
                SyncService.requestSync(Evernote.getAppContext(),
                        new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                        "note save intermediate," + this.getClass().getName());
            } else {
                LOG.debug("Draft save aborted");
                NoteDraft.notifyConflictResponse(callback, null);
            }
        }

        return false;
    }

    /*********** Content Format Handling ******************************************************/

    protected void startSimpleRichTextEditing2(IntentParser parser, Map<String, Attachment> noteAttachments) {
        boolean success = true;
        Exception error = null;
        try {
            CharSequence sharedText = parser.getText();
            String content;
            if (sharedText != null) {
                // Shared text is converted to ENML first; without it the content comes from the
                // note itself.
                content = RichTextComposer.toEnml(sharedText);
                LOG.debug("startSimpleRichTextEditing(): setRichText");
                composer.setRichText(content, null, null, this);
            } else {
                LOG.debug("startSimpleRichTextEditing(): setRichTextFromNote");
                content = setRichTextFromNote2(noteAttachments);
            }
            // The load time is reported from the content length in characters.
            setNoteLoadTime(content.length());
            refreshToolbar();
        } catch (Exception e) {
            success = false;
            error = e;
            LOG.error("error while initializing simple rich text content.", error);
        }
        // Any exception during setup is passed to onError2 as text.
        if (!success) {
            onError2(error.toString());
        }
    }

    /*********** Locking *************************************************************/

    /**
     * @return true if the lock dialog is queued
     */
    protected boolean tryShowLockedNoteDialog() {
        if (!getAccount().getSearchHelper().isNoteLocked(getNoteGuid2(), linked)) {
            return false;
        }

        resolveScreenTitle();
        // Posted, and attachment is checked again at run time, because the fragment may detach
        // before it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    hideProgressDialog();
                    betterShowDialog(3377);
                }
            }
        });

        return true;
    }

    protected boolean isAccountMismatch() {
        // A lockHolderId of 0 or less means no holder is recorded, which is never a mismatch.
        return lockHolderId > 0 &&
                lockHolderId != ServiceLocator.accountManager().getActiveOrDefault().getId();
    }

    public void saveNote2(final boolean force, final boolean showNotification) {
        LOG.debug("saveNote()::force=" + force + "- notifyUser=" + showNotification + "++++++++++++++++");

        // Read before the asynchronous dirty check, so the decision below uses the state at the
        // time of the call.
        final boolean isReadyToSave = isReadyToSave();

        // While pendingCount is above zero, the request is only recorded in hasPendingSave and
        // nothing is saved now.
        synchronized (actionLock) {
            if (pendingCount > 0) {
                hasPendingSave = true;
                return;
            }
        }

        attachPostItLogo();
        if (isScanListActive()) {
            toolbarController.saveFocusedButton();
        }

        applyWithCurrentState(new ItemConsumer<Boolean>() {
            @Override
            public void accept(final Boolean isDirty) {

                final NoteValidation valid = validateNote2();

                final boolean isNote2Invalid = valid.hasError();
                LOG.debug("verifyDirtyState(): isDirty:" + isDirty + " hasErrors:" + isNote2Invalid);

                if (isNote2Invalid) {
                    if (showNotification) {
                        if (valid.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED && hasUnsavedChanges) {
                            SyncService.requestSync(Evernote.getAppContext(), null, "new-note-fragment");
                        } else if (getNavigationIcon() == MaterialMenuDrawable.IconState.ARROW
                                && (valid.status == NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED || valid.status == NoteValidation.Status2.ERROR_EMPTY_NOTE)) {
                            LOG.debug("Eating validation error: " + valid);
                        } else {
                            new ToastUtils.ToastBuilder(valid.message, Toast.LENGTH_SHORT)
                                    .untracked().show();
                        }
                    }

                    // isForcedSave is true for new notes, so a new note with invalid content is
                    // never discarded here; it only exits.
                    if (isReadyToSave && !isForcedSave() && !isDraftSavingEnabled()) {
                        discardUnsavedNoteAndExit2();
                    } else {
                        exitNote();
                    }
                } else {
                    if (shouldShowSuccessDialog2()) {
                        betterShowDialog(3421);
                    }

                    //decide if a reminder is pending.
                    int numNotes = getAccount().getAccountInfo()
                            .getNoteCount() + (isNewNote ? 1 : 0);
                    if (TutorialManager.INSTANCE.shouldShowFirstReminder(numNotes) && !reminder.isPending()) {
                        firstReminderPending = true;
                    } else {
                        if (PrefKeys.showFirstReminderExperimentAtXNotes.exists() && !FirstNoteReminderTest.showMessage()) {
                            PrefKeys.showFirstReminderExperimentAtXNotes.clear();
                        }

                        if (!firstReminderPending) {
                            if (force || isDirty || isNewNote) {
                                showUpsellDialog("saveNote");
                            }
                        }
                    }

                    //Note has not been changed
                    if (!force && !isDirty) {
                        Tracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneAfterNothingToSave", 0L);
                        LOG.info("Note not changed return");
                        savedNoteExit2();
                        return;
                    }

                    Tracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneToSave", 0L);

                    LOG.debug("verifyDirtyState(): gonna try to save the drafts");
                    hasChanges = false;
                    if (draft != null) {
                        draft.holdSyncUntilDone(); // savedNoteExit2 ends the draft after this save
                    }
                    saveDrafts2(true, true, null);

                    // hasChanges (set when the draft reports the note saved) still false after the
                    // save brings up a rejection toast, named with the title when one exists. The
                    // web editor saves on a worker thread and reports a failure itself
                    // (CeNoteFragment.SaveAndSyncCallback), so its result is not read here.
                    if (!hasChanges && !(NewNoteFragment.this instanceof CeNoteFragment)) {
                        if (!TextUtils.isEmpty(noteTitle)) {
                            new ToastUtils.ToastBuilder(appContext.getResources().getString(R.string.oom_save_rejected_message, noteTitle), Toast.LENGTH_SHORT)
                                    .untracked().show();
                        } else {
                            new ToastUtils.ToastBuilder(R.string.oom_save_cantopen, Toast.LENGTH_SHORT)
                                    .untracked().show();
                        }
                    }

                    savedNoteExit2();
                }
            }
        });
    }

    public boolean isForcedSave() {
        return isNewNote;
    }

    protected RecordingTimerController recordingTimer;
    private String draftNoteGuid;

    /**
     * -1 is Activity.RESULT_OK. The toast and message 201 are only sent when the success dialog is
     * not going to be shown.
     */
    protected void savedNoteExit2() {
        LOG.debug("savedNoteExit()");
        exitDrafts2(false);
        exitEditMode2();
        if (isNewNote) {
            setSuppressed(false);
        }
        updateLaunchTime(appContext);
        if (isDraftSavingEnabled()) {
            setActivityResult2(-1);
            if (!shouldShowSuccessDialog2()) {
                ToastUtils.show(R.string.note_saved_exit_toast, Toast.LENGTH_SHORT);
                mHandler.sendEmptyMessage(201);
            }
        }
    }

    /**
     * If the fragment is detached, the drafts are exited and no views are touched. The native
     * composer is built once and then reused on later calls.
     */
    protected void startWebViewStyleEditing(boolean skipTracking) {
        LOG.debug("startWebViewStyleEditing()");
        if (!isAttachedToActivity()) {
            exitDrafts2(true);
            return;
        }
        LOG.debug("startWebViewStyleEditing(): hide keyboard");
        inputMethodManager.hideSoftInput(contentContainer.getWindowToken(), 0);
        if (nativeComposer == null) {
            editBox = contentContainer.findViewById(R.id.new_note_edit_box);
            nativeComposer = new RichTextComposerNative(mActivity);
            int horizontalPadding = (int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(R.dimen.rte_padding_x);
            int verticalPadding = (int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(R.dimen.rte_padding_y);
            nativeComposer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            nativeComposer.setMinimumHeight((int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(R.dimen.rte_min_height));
            nativeComposer.setVisibility(View.GONE);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the composer grows
            // inside the scroll view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            ((ScrollView) contentContainer.findViewById(R.id.new_note_native_scroll)).addView(nativeComposer, params);
            if (isRichTextToolbarEnabled()) {
                (toolbarController = nativeComposer.getToolbar()).attachToContainer(attachmentsContainer, this);
            }
        }
        Tracker.trackEvent("internal_android_show", getGAName(), "/editWeb", 0L);
        Tracker.trackPageView("/webEditNote");
        toolbarUpdater.setTracking(false);
        isEditable = false;
        if (!skipTracking) {
            NoteDraft currentDraft = draft;
            // Report why this note has to be edited in the web editor
            if (currentDraft instanceof DraftNote) {
                Integer reason = ((DraftNote) currentDraft).getSourceId();
                String tagName = ((DraftNote) draft).getSource();
                String source = draft.getMetaInfo().getSource();
                // A "web.clip" source takes precedence over any unsupported-reason code; unknown
                // codes leave key null.
                String key = null;
                if ("web.clip".equals(source)) {
                    key = "webclips";
                } else if (reason != null) {
                    int code = reason;
                    if (code == 1) {
                        key = "invalidTag";
                        if (tagName != null) {
                            key = "invalidTag: " + tagName;
                        }
                    } else if (code == 2) {
                        key = "nestedResource";
                    } else if (code == 3) {
                        key = "nestedTags";
                    } else if (code == 4) {
                        key = "textTooLong";
                    }
                }
                // Examples: "source-web.clip_key-webclips". With a null source, an unknown code
                // and a null tag name, the result is "source-null_key-null", since appending a
                // null String writes "null".
                StringBuilder builder = new StringBuilder();
                builder.append("source-");
                builder.append(source == null ? "null" : source);
                builder.append("_key-");
                if (key != null) {
                    builder.append(key);
                } else {
                    builder.append(tagName);
                }
                Tracker.trackEvent("internal_android", getGAName(), "webEditing_" + builder.toString(), 0L);
            }
        }
        initWebView();
        FormattingToolbarManager toolbar = toolbarController;
        if (toolbar != null) {
            toolbar.hideIfVisible();
        }
        container.setVisibility(View.VISIBLE);
        composer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        // The views are switched to the web editor before loading starts, and loading runs off the
        // calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadWebView2(null);
            }
        }).start();
    }

    /**
     * New notes only need a non-null helper; existing notes use the inherited check.
     */
    @Override
    protected boolean isHelperValid3(NoteListCursor helper, String caller) {
        if (!isNewNote) {
            return super.isHelperValid3(helper, caller);
        }
        if (helper == null) {
            LOG.error("isHelperValid(" + caller + ")::null helper");
            return false;
        }
        return true;
    }

    protected void checkUnsavedChangesBeforeExit() {
        // Nothing is checked or saved once attachmentsLoaded is set.
        if (attachmentsLoaded) {
            return;
        }
        // Captured before stopAudioRecording runs, because stopRecord2 sets actionDeferred to
        // false; the callback below needs to know a recording was in progress.
        final boolean wasDeferred = actionDeferred;
        if (actionDeferred) {
            audioStopPending = true;
            stopAudioRecording();

            exitEditor();
        }
        if (hasUnfinishedTutorialSteps()) {
            return;
        }
        if (nativeComposer != null && nativeComposer.getVisibility() == View.VISIBLE) {
            hideWebEditorIfVisible(false);
        } else {
            applyWithCurrentState(new ItemConsumer<Boolean>() {
                @Override
                public void accept(Boolean hasUnsavedChanges) {
                    // With no changes and no interrupted recording, the note is saved without
                    // prompting, after an optional jump to search.
                    if ((!hasUnsavedChanges && !wasDeferred)) {

                        if (canShowMenu) {
                            Intent intent = new Intent();
                            // Intent.FLAG_ACTIVITY_CLEAR_TOP means that activities above an
                            // existing SearchActivity are closed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setClass(appContext, SearchActivity.class);
                            startActivity(intent);
                        }
                        saveNote2(false, isForcedSave());
                        return;
                    }

                    // When changes exist, a closing editor saves without asking and otherwise
                    // shows the confirmation dialog. If neither canSave nor a recording applies, a
                    // forced save is done.
                    if (canSave || wasDeferred) {
                        if (isClosing) {
                            LOG.debug("lock:saving without confirmation");
                            saveNote2(false, true);
                        } else {

                            betterShowDialog(3384);
                        }
                    } else {
                        saveNote2(false, true);
                    }
                }
            });
        }
    }

    /**
     * True only when every condition holds; any single false makes the note not ready.
     */
    public boolean isReadyToSave() {
        return (isForcedSave() && isNoteEmpty() && isBodyEmpty() && isAttachmentListUnchanged() && !hasResources());
    }

    protected void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    public void cancelDelayedCheck() {
        mHandler.removeCallbacks(lockCheckRunnable);
        delayedCheckPending = false;
    }

    /**
     * Blocks the calling thread for up to timeoutSeconds, hence worker-thread only. The result
     * defaults to true. A timeout is reported as InterruptedException rather than as a false
     * result.
     */
    @Override
    @WorkerThread
    protected boolean isNoteExistsUnsavedChanges(int timeoutSeconds) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final boolean[] result = {true};
        applyWithCurrentState(new ItemConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) {
                        result[0] = aBoolean.booleanValue();
                        latch.countDown();
                    }
                }
        );
        if (latch.await(timeoutSeconds, TimeUnit.SECONDS)) {
            return result[0];
        } else {
            LOG.error("LATCH TIMED OUT!!");
            throw new InterruptedException("isNoteExistsUnsavedChanges: verifyDirtyState wait time exceeded");
        }
    }

    /**
     * Notebook resolution order: the intent, then the note's own notebook (existing notes only),
     * then the account default, then the "DEFAULT_GUID" placeholder. Edit and update actions skip
     * all fallbacks and may keep an empty guid. A false return stops initialization.
     */
    protected boolean continueInitAfterLoginCheck2() {
        boolean isEditOperation;
        Intent intent = getManipulateIntent2();
        this.salesForceUrl = intent.getStringExtra("SFActionCompleteUrl");
        IntentParser intentParser = IntentParser.from(intent);
        if ("com.obnevio.scannable.action.EDIT_NOTE".equals(intent.getAction()) || "com.obnevio.scannable.action.UPDATE_NOTE".equals(intent.getAction())) {
            isEditOperation = true;
        } else {
            isEditOperation = false;
        }
        LOG.debug("continueInitAfterLoginCheck()::start::isEditOperation=" + isEditOperation);
        setSourceUrl(intentParser.getNotebookGuid());
        linked = intentParser.hasLinkedNotebook();
        // Once false, this flag stays false. It stays true only if both the restored state and the
        // extra agree; a missing extra counts as true.
        this.mUseDefaultBusinessCardNotebook = (this.mUseDefaultBusinessCardNotebook && intent.getBooleanExtra("EXTRA_IS_DEFAULT_NOTEBOOK", true));
        if (!isEditOperation && TextUtils.isEmpty(notebookGuid)) {
            if (!isNewNote) {
                setSourceUrl(getAccount().getSearchHelper().getNotebookGuid(getNoteGuid2(), linked));
            }
            if (TextUtils.isEmpty(notebookGuid)) {
                linked = getAccount().getAccountInfo().isDefaultNotebookLinked();
                setSourceUrl(getAccount().getAccountInfo().getDefaultNotebookGuid());
            }
            if (!TextUtils.isEmpty(notebookGuid)) {
                LOG.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK=" + notebookGuid);
            } else {
                LOG.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK is null");
            }
        }
        if (linked) {
            // Copied before the "DEFAULT_GUID" fallback, so for business notes it can still be
            // empty here.
            this.linkedNotebookGuid = this.notebookGuid;
        }
        if (!isEditOperation && TextUtils.isEmpty(notebookGuid)) {
            setSourceUrl("DEFAULT_GUID");
        }
        // A storage error takes priority over the low-space check and ends initialization.
        if (SdCardManager.getStatusText(appContext) != null) {
            showError(SdCardManager.getStatusText(appContext));
            return false;
        } else if (MemoryUtils.getAvailableSpaceChecked(false) < getAccount().getAccountInfo().getUploadLimit() / 4L) {
            NotificationUtil.notifyInsufficientStorage2(appContext);
            betterShowDialog(3418);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects nativeComposer to be non-null. Thanks to short-circuiting, isChanged is
     * evaluated exactly once on each path, so the changed flag is reset once. A true result means
     * a dialog or a save is now in flight and the caller should stop.
     */
    protected boolean hideWebEditorIfVisible(boolean force) {
        if (this.nativeComposer.getVisibility() == View.VISIBLE) {
            if (!force && this.nativeComposer.isChanged()) {
                this.exitPending = true;
                betterShowDialog(3384);
                return true;
            } else if (force && this.nativeComposer.isChanged()) {
                this.toolbarClickListener.onClick(this.contentContainer.findViewById(R.id.btn_action));
                return true;
            } else {
                hideEditBox2();
            }
        }
        return false;
    }

    protected boolean hasUnsavedEdits2() {
        return toolbarUpdater.isNoteChanged();
    }

    /**
     * Replaces a non-local attachment's URI with a local temp copy. On any failure the original
     * URI is kept and the error is reported, not rethrown.
     */
    protected void secureUriAccess(Attachment attachment) {
        if (attachment.isRemote()) {
            try {
                LOG.debug("secureUriAccess()");
                // Large attachments show a progress dialog while they are copied
                if (attachment.length > 5242880L) {
                    this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog2(3386);
                        }
                    });
                }
                Uri uri = AppHelper.createTempFileUri(attachment.mime, attachment.fileName, true);
                // A return of -1 from the copy is treated as failure.
                if (copyUriToFile(attachment.getUri(), new File(uri.getPath())) == -1L) {
                    throw new AppException("copy file failed.");
                }
                attachment.setUri(uri);
            } catch (Exception e) {
                LOG.error("secureUriAccess(): failed to copy attachment locally", e);
                SystemUtils.reportException(e);
            } finally {
                if (attachment.length > 5242880L) {
                    this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The hide is skipped once the fragment has been detached from its
                            // activity.
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            hideProgressDialog();
                        }
                    });
                }
            }
        }
    }

    /**
     * The draft is captured once so the stop callback gets the same draft even if the field
     * changes meanwhile. A missing draft is logged, but the recorder is still stopped.
     */
    protected void stopAudioRecording() {
        final NoteDraft currentDraft = draft;
        if (currentDraft != null) {
            finishRecording(currentDraft);
        } else {
            SystemUtils.reportException(new IllegalStateException("Draft not found when stopping audio recording!"));
        }
        stopRecord2(new Runnable() {
            @Override
            public void run() {
                onRecordingStopped(currentDraft);
            }
        });
    }

    protected long copyUriToFile(Uri uri, File file) throws FileNotFoundException {
        return UriFileUtils.copyUriToFile(mActivity, getNoteGuid2(), uri, file);
    }

    /**
     * The OK result carries the draft's guid when a draft exists, else the fragment's note guid.
     * The extra fields are only added when salesForceUrl is set. On any exception, a plain result
     * code is set instead.
     */
    protected void setActivityResult2(int result) {
        LOG.debug("setActivityResult()::result=" + result);
        try {
            String noteGuid;
            if (result == Activity.RESULT_OK) {
                String noteGuid2 = getNoteGuid2();
                if (draft != null) {
                    noteGuid = draft.getMetaInfo().getGuid();
                } else {
                    noteGuid = noteGuid2;
                }
                Intent intentResult = new Intent();
                intentResult.putExtra("note_guid", noteGuid);
                if (salesForceUrl != null) {
                    intentResult.putExtra("SFActionCompleteUrl", salesForceUrl);
                    intentResult.putExtra("USN", updateSequenceNum);
                    intentResult.putExtra("EDITED", hasUnsavedEdits2());
                }
                ((EvernoteFragmentActivity) mActivity).setResult(Activity.RESULT_OK, intentResult);
            } else if (salesForceUrl != null) {
                Intent intentResult2 = new Intent();
                intentResult2.putExtra("SFActionCompleteUrl", salesForceUrl);
            } else {
                ((EvernoteFragmentActivity) mActivity).setResult(result);
            }
        } catch (Exception e) {
            try {
                ((EvernoteFragmentActivity) mActivity).setResult(result);
            } catch (Exception ee) {
                LOG.error("setActivityResult:", ee);
            }
        }
    }

    /**
     * Clears actionDeferred before releasing the recorder. The runnable runs synchronously on the
     * calling thread.
     */
    protected void stopRecord2(Runnable runnable) {
        LOG.debug("stopRecord: " + runnable);
        showProgressDialog2(3386);
        this.actionDeferred = false;
        releaseRecorder();
        this.mHandler.removeCallbacks(this.refreshRunnable);
        SystemUtils.reportException(new IllegalStateException("stopRecord(): Should not be possible to reach stopRecord() without permissions"));
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Runs under saveLock and returns false without side effects if a draft already exists, so
     * repeated calls are harmless. If the first DraftNote constructor fails, the note is fetched
     * once and the constructor is retried; a second failure propagates.
     */
    public boolean createDraftObject2(boolean isNewNote) throws Exception {
        synchronized (this.saveLock) {
            LOG.debug("createDraftObject()");
            if (this.draft != null) {
                LOG.debug("createDraftObject()::draft object already exists");
                return false;
            }
            try {
                if (isNewNote) {
                    // A business notebook missing from the synced info may exist only as a dirty
                    // local record; if none is found, the existing guid is kept.
                    if (this.linked && getAccount().getNotebookProvider().getNotebookInfo(this.notebookGuid) == null) {
                        NotebookUtil.NotebookRecord notebookRecord = getAccount().getNotebookProvider().getNotebookDirtyInfo(this.notebookGuid, true);
                        setSourceUrl(notebookRecord != null ? notebookRecord.guid : this.notebookGuid);
                    }
                    if (!TextUtils.isEmpty(this.spaceGuid)) {
                        VelviTraNoteRepository noteRepository = new VelviTraNoteRepository();
                        noteRepository.insert(new VelviTraNote(getNoteGuid2(), this.scrollPosition, this.spaceGuid, false, 0, true)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe();
                    }
                    setDraft2(new NewNoteDraft(this.appContext, getNoteGuid2(), this.notebookGuid, this.linked, true, this.actionBarHost, getAccount(), this.spaceGuid));
                } else {
                    // The USN read from the account is only provisional; it is replaced by the
                    // draft's own USN once the draft is built.
                    this.updateSequenceNum = getAccount().getSearchHelper().getUsn(getNoteGuid2(), this.linked);
                    LOG.debug("createDraftObject(): mUSN set to " + this.updateSequenceNum + " before draft is initialized");
                    try {
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.linked, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.spaceGuid));
                    } catch (IoFailureException e) {
                        LOG.error("createDraftObject(): setDraft() failed", e);
                        fetchNote(this.mActivity, getNoteGuid2(), this.notebookGuid, this.linked);
                        // If the fragment exited while fetching, no draft is created; queued
                        // runnables are still posted so nothing waits on them forever.
                        if (this.mbIsExited) {
                            if (!this.pendingRunnables.isEmpty()) {
                                for (Runnable runnable : this.pendingRunnables) {
                                    this.mHandler.post(runnable);
                                }

                                this.pendingRunnables.clear();
                                return false;
                            }
                            return false;
                        }
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.linked, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.spaceGuid));
                    } catch (TransferException transfer) {
                        fetchLatestVersion(getAccount(), getNoteGuid2(), this.notebookGuid, this.linked);
                        if (this.mbIsExited) {
                            if (!this.pendingRunnables.isEmpty()) {
                                for (Runnable runnable : this.pendingRunnables) {
                                    this.mHandler.post(runnable);
                                }

                                this.pendingRunnables.clear();
                                return false;
                            }
                            return false;
                        }
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.linked, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.spaceGuid));
                    }
                    this.updateSequenceNum = this.draft.getUsn();
                    LOG.debug("createDraftObject(): mUSN set to " + this.updateSequenceNum + " after draft is initialized");
                    setSourceUrl(this.draft.getMetaInfo().getNotebookGuid());
                    if (this.tagNames == null || this.tagNames.isEmpty()) {
                        this.tagNames = new ArrayList<>(this.draft.getTags());
                    }
                    NoteMerger.writeDraftJson(getAccount(), getNoteGuid2(), this.linked);
                }
                if (!this.pendingRunnables.isEmpty()) {
                    for (Runnable runnable2 : this.pendingRunnables) {
                        this.mHandler.post(runnable2);
                    }

                    this.pendingRunnables.clear();
                }
                return true;
            } finally {
                if (!this.pendingRunnables.isEmpty()) {
                    for (Runnable runnable3 : this.pendingRunnables) {
                        this.mHandler.post(runnable3);
                    }

                    this.pendingRunnables.clear();
                }
            }
        }
    }

    /**
     * Local-only and deleted notes never need a lock. The lockable check is skipped when
     * isCursorMoved is set, reusing the existing syvoTroInfo. Notes restored from saved state,
     * business notes and linked notes are never locked.
     */
    protected boolean isSyvoTroRequired2() {
        if (isForcedSave()) {
            LOG.debug("isSyvoTroRequired(): Note only exists locally, no need for a lock");
            return false;
        } else if (isNoteDeleted()) {
            LOG.debug("isSyvoTroRequired(): Note is deleted, and can't be shared, no need for lock");
            return false;
        } else {
            if (!isCursorMoved) {
                LOG.debug("isSyvoTroRequired()::lock: checking if note lockable");
                checkNoteLockable();
            }
            LOG.debug("isSyvoTroRequired()::lock: note is lockable == " + syvoTroState.lockable);
            return syvoTroState.lockable && !comingFromSavedState && !businessNote && !getAccount().getLinkedNotebookHelper().isLinkedNote(getNoteGuid2());
        }
    }

    /**
     * A call with a draft equal to the current one does nothing.
     */
    protected void setDraft2(final NoteDraft draft) {
        LOG.debug("setDraft:" + draft + SystemUtils.getStackTraceString(10));
        if (!ObjectUtils.equalsSafe(draft, this.draft)) {
            if (draft != null) {
                this.draft = draft;
                // Called after the field is assigned so createNoteObject2 sees the new draft.
                createNoteObject2();
                this.draft.setListener(new NoteDraft.DraftListener() {
                    @Override
                    public void onDraftReleased(NoteDraft noteDraft) {
                        // Clears the field only if the released draft is still the current one, so
                        // a late release of an older draft cannot drop a newer one.
                        if (NewNoteFragment.this.draft == noteDraft) {
                            NewNoteFragment.this.setDraft2(null);
                            NewNoteFragment.this.draft = null;
                        }
                    }
                });
            }
            if (this.headerView != null) {
                this.headerView.setIsEditing(this.draft != null);
            }
        }
    }

    /**
     * With no output URI, only a toast is shown and no markup activity is launched.
     */
    protected void handleMarkupImage2(Attachment att) {
        try {
            Uri inputImageUri = att.getUri();
            // the note's first upload may have given it a new guid since its picture was loaded
            Uri noteResource = ScannableUris.stripUserPath(inputImageUri);
            if (UiHelper.isNoteResourceUri(noteResource) && getNoteGuid2() != null) {
                inputImageUri = Uri.parse(inputImageUri.toString().replace(
                        PublicUris.toContentUri(noteResource).getPathSegments().get(1), getNoteGuid2()));
                att.setUri(inputImageUri);
            }
            resultUri = AppHelper.createSnapshotNoteUri(true);
            if (resultUri == null) {
                ToastUtils.show(R.string.camera_photo_not_added, Toast.LENGTH_LONG);
                return;
            }
            LOG.info("handleMarkupImage()::mResultUri" + resultUri);
            // The input URI is kept so it can be paired with resultUri when the markup result
            // returns with request code 108.
            attachmentUri = inputImageUri;
            Intent intent = new Intent(mActivity, ImageMarkupActivity.class);
            ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
            intent.setAction("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            intent.setDataAndType(inputImageUri, "image/*");
            // Intent.FLAG_GRANT_READ_URI_PERMISSION lets the markup activity read the
            // input image.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", resultUri);
            addPinLockBonus(PinLockHelper.PinLockBonus.ANNOTATE_IMAGE);
            startActivityForResult(intent, 108);
            ServiceLocator.tracker().trackEvent("note-annotated", "note-annotated_type", "image");
        } catch (Exception e) {
            // resultUri is reset so no stale output URI remains.
            Toast.makeText(appContext, R.string.error_no_app_to_open, Toast.LENGTH_SHORT).show();
            this.resultUri = null;
        }
    }

    /**
     * Waits with no timeout.
     */
    protected void awaitInitialization() throws InterruptedException {
        this.initLatch.await();
    }

    @NonNull
    protected Address address2 = Address.EMPTY;

    private boolean pendingLayout;

    protected boolean saveRequested;

    /**
     * Public content URIs are downloaded first with request code 211; all other URIs are attached
     * directly.
     */
    protected void handleAttachment(final Attachment attachment, boolean save) {
        if (AppHelper.isEvernoteUri(attachment.getUri())) {
            downloadResource(attachment.getUri(), true, attachment, false, 211);
        } else {
            attachToNote(attachment, true);
        }
    }

    /**
     * Handles a selected option item.
     *
     * @param item The Menu Item
     * @return Handled or not
     */
    protected boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_attachment:
                onMenuAction(item);
                return true;
            case R.id.ce_menu_edit_note:
                clearNote();
                return true;
            case R.id.menu_click_share:
                shareClickListener.onClick(((EvernoteFragmentActivity) mActivity).findViewById(item.getItemId()));
                return true;
            case R.id.menu_save_continue: {
                Tracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue", 1L);
                saveAndContinue2(true);
                PromoPrefs.markShown(appContext, "fd_save");
                return true;
            }
            case R.id.menu_anti_comments: {
                // The event label reflects the state before the posted toggle runs: "expanding"
                // when the toolbar is currently hidden.
                Tracker.trackEvent("internal_android_click", "NewNoteFragment", toolbarController.isHidden() ? "expanding" : "dismissing", 0L);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        toolbarController.toggleToolbar();
                        toolbarController.showToolbar();
                    }
                });
                return true;
            }
            case R.id.menu_undo: {
                UndoState operation = getActionHandler();
                if (operation != null) {
                    operation.isGrouped();
                }
                return true;
            }
            case R.id.menu_redo: {
                UndoState operation = getActionHandler();
                if (operation != null) {
                    operation.isRedoable();
                }
                return true;
            }
            case R.id.menu_extra:
                onExtraAction();
                return true;
            case R.id.menu_settings: {
                Tracker.trackEvent("internal_android_option", "NewNoteFragment", "settings", 0L);
                Intent intent = new Intent(appContext, EvernotePreferenceActivity.class);
                intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotesPreferenceFragment.class.getName());
                startActivity(intent);
                return true;
            }
            case R.id.menu_attach: {
                // The attachment limit check runs on a new thread. The result is posted back to
                // mHandler and rechecked against mbIsExited and attachment state, because the
                // fragment may have exited during the check.
                new Thread() {
                    @Override
                    public void run() {
                        if (isAttachmentLimitReached()) {
                            betterShowDialog(3430);
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mbIsExited && isAttachedToActivity()) {
                                        onAttachOptionSelected(attachmentChoice);
                                    }
                                }
                            });
                        }
                    }
                }.start();
                return true;
            }
            default:
                return false;
        }
    }

    public void bindToolbarNavigation(@NonNull Toolbar toolbar) {
        // In the deferred state the animated menu drawable is dropped and a static navigation icon
        // is used instead.
        if (actionDeferred) {
            materialMenu = null;
            toolbar.setNavigationIcon(ContextCompat.getDrawable(mActivity, R.drawable.vd_stop_record));
        } else {
            toolbar.setNavigationIcon(getNavigationIcon2());
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before onHomeIconClicked() runs, so that handler can already see the flag.
                homeClicked = true;
                onHomeIconClicked();
                if (shouldShowSuccessDialog2()) {
                    MessageManager.getInstance2().showDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.NOTE_DONE);
                }
            }
        });
    }

    @Override
    protected SyvoTroManager.LockCallback getLockType() {
        return lockCallback;
    }

    protected void setSuppressed(boolean suppressed) {
        isNewNote = suppressed;
    }

    /**
     * The flag is cleared only after saveNote2() returns, so an exception leaves the save pending.
     */
    protected void saveIfPending() {
        if (exitAfterSave) {
            saveNote2(false, true);
            exitAfterSave = false;
        }
    }

    @Override
    protected void onTitleEditCanceled(EditText title) {
        composerView = null;
        decryptionRequest = null;
        betterRemoveDialog(3410);
    }

    /**
     * When shouldContinue is false, the progress dialog is updated before the lock is requested.
     * Any Throwable from acquireLock() posts the failure UI path and, when shouldContinue is true,
     * restarts loading of the existing note from pendingIntent.
     */
    protected void acquireSyvoTro2(final boolean shouldContinue) {
        if (!shouldContinue) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The runnable may run after the fragment has been detached, so the UI work is
                    // skipped in that case.
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    hideProgressDialog();
                    updateProgressMessage(R.string.acquire_note_lock);
                }
            });
        }
        try {
            getAccount().getLinkedNotebookHelper().acquireLock(getNoteGuid2(), linked, businessNote, lockCallback);
        } catch (Throwable t) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    betterRemoveDialog(3379);
                    showProgressDialog2(3394);
                    disableLockFlow();
                    if (shouldContinue) {
                        initExistingNote2(pendingIntent);
                    }
                }
            });
            LOG.error("tryToAcquireLock(): error: ", t);
        }
    }

    @Override
    public boolean isAutoShowEnabled() {
        // Auto-show is allowed only while hasContentChanged() is false.
        return !hasContentChanged();
    }

    @Override
    protected void onCloseNote() {
        // Tracked only when no linked notebook guid is set.
        if (!reminder.isSet()) {
            ServiceLocator.tracker().trackEvent("note-remindered", "note-remindered_entry_source", "toolbar");
        }
        super.onCloseNote();
    }

    /**
     * The timestamp is always recorded, but the toolbar change mark is applied only after
     * markNoteLoaded() has set isFinishing, so updates during loading do not mark the note
     * changed.
     */
    public void updateSaveTime() {
        elapsedTime = System.currentTimeMillis();
        if (!isFinishing) {
            return;
        }
        toolbarUpdater.markNoteChanged();
    }

    /**
     * The fetch runs on the calling thread, while both dialog changes are posted to mHandler. If
     * fetchNote() throws, the second dialog change and the sync request are skipped and the
     * exception reaches the caller.
     */
    protected void fetchNote(final Context ctx, final String noteGuid, final String notebookGuid, final boolean isLinked) throws Exception {
        LOG.debug("tryToFetchNote notebookGuid=" + notebookGuid + " noteGuid=" + noteGuid + " linked=" + isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog2(3408);
            }
        });
        getAccount().noteFetcher().fetchNote(ctx, noteGuid, notebookGuid, isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog2(3394);
            }
        });
        SyncService.requestSync(Evernote.getAppContext(), null, "tryToFetchNote," + getClass().getName());
    }

    @Override
    protected void onInfoButtonClicked() {
        final Intent intent = new Intent();
        intent.setClass(mActivity, CeNavigation.NoteInfoResolver.resolveActivityClass());
        Tracker.trackEvent("note", "note_action", "note_info", 0L);
        intent.setData(buildNoteLink());
        intent.putExtra("IS_EDITING", true);
        intent.putExtra("NOTE_GUID", getNoteGuid2());
        if (permissions != null) {
            intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
        }
        // A non-empty scrollPosition overrides notebookGuid as the notebook guid passed on.
        intent.putExtra("NOTEBOOK_GUID", TextUtils.isEmpty(scrollPosition) ? notebookGuid : scrollPosition);
        intent.putExtra("NOTEBOOK_NAME", notebookName);
        intent.putExtra("TAGS", tagNames);
        intent.putExtra("POSITION", resolvePosition(position));
        intent.putExtra("NOTE_TITLE", validateTitle().hint);
        intent.putExtra("EXTRA_READ_ONLY", isReadOnly);
        // The note counts as shared only when its shared count is at least 2.
        intent.putExtra("EXTRA_IS_SHARED", headerView.getMemberCount() > 1);
        intent.putExtra("EXTRA_IS_SPACE_NOTE", noteMeta.isSpaceNote);
        intent.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote());
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", getVelviTraRole() != MemberRole.ROLE_NONE.getRole() && getVelviTraRole() != MemberRole.OWNER.getRole());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", spaceGuid);
        startActivityForResult(intent, 116);
    }

    /**
     * Tries to create the note source from the draft or the note helper.
     *
     * @return true or false, indicating if note was created successfully.
     */
    protected final boolean createNoteObject2() {
        // A draft takes precedence over the note helper. The edit lock is keyed by the guid of the
        // helper's first row and is always released in the finally block; an IOException on
        // release is only logged and does not change the returned value.
        if (draft != null) {
            draftManager = new NoteDraftSource(appContext, draft);
            return true;
        } else if (noteHelper != null) {
            final String lockToken = noteHelper.getGuid(0);
            // Hold the edit lock while the note source is built.
            try {
                LOG.debug("createNoteObject()::abt to lock++" + lockToken);
                EditLockManager.getInstance().lockEditing(lockToken);
                LOG.debug("createNoteObject()::locked++");
                draftManager = new ResourceNoteSource(appContext, noteHelper, isReadOnly);
                if (hasContentChanged()) {
                    toolbarController.hideIfVisible();
                }
                return true;
            } finally {
                try {
                    EditLockManager.getInstance().unlockEditing2(lockToken);
                } catch (IOException e) {
                    LOG.warn("createNoteObject() couldn't release lock");
                }
            }
        } else {
            LOG.error("createNoteObject() no helper", new IllegalStateException("Failed to create a Note object. Draft and Helper are null"));
            return false;
        }
    }

    /**
     * Only RESULT_OK with non-null data is applied. Each section sets changed on its own, and
     * updateSaveTime() is called at most once.
     */
    protected void applyResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            boolean changed = false;
            if (data.getBooleanExtra("NB_CHANGED", false)) {
                changed = applyNotebookChange(resultCode, data);
            }

            if (data.getBooleanExtra("TAGS_CHANGED", false)) {
                tagNames = data.getStringArrayListExtra("TAGS");
                if (headerView.updateTags(tagNames, null)) {
                    changed = true;
                }
            }

            if (data.getBooleanExtra("LOCATION_CHANGED", false)) {
                // This is set whenever the location flag is present, even if the new position and
                // address equal the old ones.
                firstReminderPending = true;

                final Position oldPosition = position;
                final Address oldAddress = address2;

                // Missing extras fall back to the EMPTY values, so position and address2 stay
                // non-null as their annotations require.
                position = IntentUriUtil.getIntentParcelableOrDefault(data, "POSITION", Position.EMPTY);
                address2 = IntentUriUtil.getIntentParcelableOrDefault(data, "ADDRESS", Address.EMPTY);

                if (!position.equals(oldPosition) || !address2.equals(oldAddress)) {
                    changed = true;
                }
            }

            if (changed) {
                updateSaveTime();
            }
        }
    }

    /**
     * True only when storage permission is missing and the intent carries a read-URI grant.
     */
    protected boolean needsStoragePermission(Intent intent) {
        return !PermissionManager.get().hasPermission(Permission.STORAGE) && UriPermissionChecker.hasIntentUriPermission(appContext, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    protected void setNoteLoadTime(long loadTime) {
        this.baseByteCount = loadTime;
    }

    /**
     * Android's unregisterReceiver() throws for a receiver that is not registered, so the call is
     * guarded by the flag, which is then reset.
     */
    protected void unregisterSyncReceiver() {
        if (audioReceiverRegistered) {
            ((EvernoteFragmentActivity) mActivity).unregisterReceiver(stopAudioReceiver);
            audioReceiverRegistered = false;
        }
    }

    /**
     * The composer gets the first chance to consume back. Only when it is null or declines are
     * unsaved changes checked. Exceptions are logged, not rethrown.
     */
    protected void flushComposer() {
        try {
            if (composer == null || !composer.handleBack()) {
                checkUnsavedChangesBeforeExit();
            }
        } catch (Exception e) {
            LOG.error(e, e);
        }
    }

    protected boolean hasVisibleBanner() {
        TopStaticBannerView topBanner = getTopBanner(false);
        return topBanner != null && !topBanner.isHidden();
    }

    /**
     * Only initLatch is counted down here; initLatch2 is only logged and stays at its current
     * count.
     */
    protected void markNoteLoaded() {
        isFinishing = true;
        LOG.debug("setNoteIsLoaded(): NoteLoaded countDown, richTextCount:" + initLatch2.getCount());
        initLatch.countDown();
    }

    protected void setNavigationDescription(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        // Icon values other than ARROW and CHECK leave the existing description unchanged.
        switch (getNavigationIcon()) {
            case ARROW:
                toolbar.setNavigationContentDescription(appContext.getString(R.string.back));
                break;
            case CHECK:
                toolbar.setNavigationContentDescription(appContext.getString(R.string.save_action_label));
                break;
        }
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        // The superclass actions are added first; these two actions are added on top of them.
        super.addSyncIntentFilter(filter);
        filter.addAction("com.obnevio.scannable.action.NOTE_UPDATED_INTERNAL");
        filter.addAction("com.obnevio.scannable.action.SYNC_ERROR");
    }

    @Override
    protected void updateMenuItem(Menu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_attachment: {
                if (isSaveEnabled() && !hasContentChanged() && !FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
                    item.setVisible(true);
                    item.setEnabled(!isAccountMismatch());
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.menu_save_continue: {
                if (canShowMenu && !hasContentChanged()) {
                    item.setVisible(true);
                    item.setEnabled(toolbarUpdater.isDirty() && !isAccountMismatch());
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.menu_click_share: {
                item.setVisible(!ScreenUtil.isTablet2() && !isReadOnly);
                break;
            }
            case R.id.menu_clear:
            case R.id.menu_save: {
                if (!noteMeta.isLocked() && !noteMeta.isPreview()) {
                    if (item.getItemId() == R.id.menu_save) {
                        // Save is hidden once the note is pinned; the pinned-item key is the NOTE
                        // type value, an underscore, and the note guid.
                        item.setVisible(!getAccount().shortcuts().getShortcutMap().containsKey(ItemType.NOTE.getValue() + "_" + getNoteGuid2()));
                    }
                    // Disabled only when saving is enabled but the note cannot be edited.
                    item.setEnabled(!(isSaveEnabled() && !canEdit));
                } else {
                    item.setVisible(false);
                }

                break;
            }
            case R.id.menu_undo:
            case R.id.menu_redo: {
                UndoState operation = getActionHandler();
                boolean showUndoRedoOption = isSaveEnabled() && supportsAttachments();
                // The busy state is shown whenever the option applies, even if no undo/redo
                // handler exists; the item itself stays hidden then.
                if (showUndoRedoOption) {
                    showBusyItem(item);
                }

                item.setVisible(showUndoRedoOption && operation != null);
                if (operation != null) {
                    item.setEnabled(item.getItemId() == R.id.menu_redo ? operation.isValid() : operation.isUndoable());
                } else {
                    item.setEnabled(false);
                }
                break;
            }
            case R.id.menu_attach: {
                if (isSaveEnabled() && !hasContentChanged() && !FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
                    item.setVisible(true);
                    NoteAttachmentDialog.AttachType type = NoteAttachmentDialog.AttachType.of(attachmentChoice.getValue());
                    // Falls back to the default icon when the stored choice maps to no type or the
                    // type has no positive drawable resource.
                    int resId = type != null && type.drawableRes > 0 ? type.drawableRes : R.drawable.vd_ab_camera_green;
                    item.setIcon(resId);
                    item.setEnabled(!isAccountMismatch() && !actionDeferred);
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.menu_anti_comments: {
                if (FormattingBarExperiment.Companion.isNewFormattingBarEnabled()) {
                    item.setVisible(false);
                } else if (isSaveEnabled() && isScanListActive() && !hasContentChanged()) {
                    showCommentItem(item);
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.menu_related: {
                // Requires an existing note with the feature available, a business or non-linked
                // notebook, and a helper with at least one row that is not deleted. The null check
                // must come before getCount().
                boolean showRCItem = !isNewNote && RelatedContentManager.getInstance().hasContextFeature(getAccount()) && (businessNote || !linked) && noteHelper != null && noteHelper.getCount() > 0 && !noteHelper.isDeleted(0);
                item.setVisible(showRCItem);
                item.setEnabled(showRCItem);
                break;
            }
            default: {
                super.updateMenuItem(menu, item);
                break;
            }
        }
    }

    /**
     * Tries to open the attachment body.
     */
    protected void openAttachment(Attachment attachment) {
        if (attachment != null) {
            if (MimeResolver.canView(attachment.getUri(), attachment.mime)) {
                openUri(attachment.getUri(), attachment.mime);
            } else {
                handleAttachment(attachment, false);
            }
        }
    }

    protected void showSaveError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showMessageResource(R.string.note_save_error_message);
            }
        });
    }

    /**
     * A CountDownLatch cannot be re-armed, so both latches are replaced with fresh count-1
     * instances; threads already waiting on the old latches are not released by this.
     */
    protected void resetNoteLoadState() {
        LOG.debug("setNoteIsNotLoaded(): countDown reset NoteLoaded & RichText" + SystemUtils.getStackTraceString(5));
        isFinishing = false;
        initLatch = new CountDownLatch(1);
        initLatch2 = new CountDownLatch(1);
    }

    /**
     * Waits up to 5000 ms for the edit lock on this note's guid and returns false without saving
     * if it is not obtained. The lock is released in the finally block even if saveDraftNow()
     * throws; that exception still propagates, while a failure to unlock is swallowed.
     */
    protected boolean saveNoteLocked() {
        final String tokenStr = getNoteGuid2();
        if (EditLockManager.getInstance().tryLockEditing(tokenStr, 5000L)) {
            try {
                saveDraftNow();
            } finally {
                try {
                    EditLockManager.getInstance().unlockEditing2(tokenStr);
                } catch (Exception e2) {
                    // Ignore
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void betterRemoveDialog(int id) {
        super.betterRemoveDialog(id);
        // Only this dialog id clears the progressDialog reference.
        if (id == 3379) {
            progressDialog = null;
        }
    }

    protected String dialogTitle = null;

    /**
     * Builds the dialog for each id handled here; any other id goes to the superclass. messageId
     * is read only by dialogs 3379 and 3380.
     */
    @Override
    public Dialog buildDialog(final int id, final int messageId) {
        LOG.debug("buildDialog id=" + id);
        switch (id) {
            case 3377:
                LOG.debug("Showing NEW_NOTE_ENML_VALIDATION dialog");

                final RepairDialog repairDialog = new RepairDialog(mActivity);
                // The title is looked up only when no screen title is set. A failure there is
                // logged and does not stop the dialog from being built.
                if (mScreenTitle == null) {
                    try {
                        final EditorMetaSettings editorMeta = validateTitle();
                        String title = editorMeta.hint;
                    } catch (Throwable e) {
                        LOG.error(e);
                    }
                }

                repairDialog.setMessage(Html.fromHtml(Evernote.getAppContext().getString(R.string.note_repair_dialog_message)));
                // Ignore is offered only when the note has no draft content; choosing it removes
                // the dialog and finishes the activity.
                if (!NoteDraft.hasDraftContent(getAccount(), getNoteGuid2(), linked)) {
                    repairDialog.showIgnoreOption();
                }

                repairDialog.setListener(new RepairDialog.RepairListener() {
                    @Override
                    public void onRepairNote() {
                        // Each repair choice removes dialog 3377 before acting, so the dialog is
                        // gone before the activity restarts or finishes.
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception ex, Object result) {
                                    // complete() can run after the fragment has left its activity;
                                    // the result is then dropped, since the dialogs and the
                                    // activity can no longer be touched.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        // Rethrowing sends a task failure and a restart failure to
                                        // the same handler, which logs, shows a toast and finishes
                                        // the activity.
                                        if (ex != null) {
                                            throw ex;
                                        }
                                        restartActivity();
                                    } catch (Exception e) {
                                        LOG.error(e, e);
                                        new ToastUtils.ToastBuilder(R.string.operation_failed_toast, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            // The progress dialog goes up before the task starts; complete() hides
                            // it whether the repair succeeded or failed.
                            showProgressDialog2(3386);
                            // repairNote() needs the draft path, so a draft object is created
                            // first when none exists yet, passing !canSave.
                            if (draft == null) {
                                createDraftObject2(!canSave);
                            }
                            task.repairNote(getNoteGuid2(), linked, true, draft.getDraftPath2());
                        } catch (Exception e) {
                            LOG.error(e, e);
                            new ToastUtils.ToastBuilder(R.string.operation_failed_toast, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRepairForAccount() {
                        betterRemoveDialog(3377);
                        try {
                            EnmlAsyncTask task = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception ex, Object result) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        hideProgressDialog();
                                        if (ex != null) {
                                            throw ex;
                                        }
                                        restartActivity();
                                    } catch (Exception e) {
                                        LOG.error(e, e);
                                        new ToastUtils.ToastBuilder(R.string.operation_failed_toast, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showProgressDialog2(3386);
                            // Unlike onRepairNote(), this path passes no draft path, so it never
                            // needs a draft object.
                            task.repairNoteForAccount(getAccount(), getNoteGuid2(), linked, true);
                        } catch (Exception e) {
                            LOG.error(e, e);
                            new ToastUtils.ToastBuilder(R.string.operation_failed_toast, Toast.LENGTH_LONG).setGravity(Gravity.CENTER).untracked().show();
                            finishActivity();
                        }
                    }

                    @Override
                    public void onIgnore() {
                        betterRemoveDialog(3377);
                        finishActivity();
                    }
                });
                return repairDialog;
            case 3378:
                LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
                return createLockEditingDialog();
            case 3379:
                LOG.debug("Showing NEW_NOTE_LOCK_PROGRESS_STATUS dialog");
                // Calling cancel() on the old progress dialog also runs its cancel listener below,
                // which removes dialog 3379 and shows dialog 3380 before the new dialog replaces
                // the field.
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                progressDialog = new ProgressDialog(mActivity);
                // A messageId of zero or less selects the default message.
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(messageId > 0 ? messageId : R.string.signing_in_progress));
                progressDialog.setIndeterminate(true);
                // Back cancels the dialog and runs the cancel listener, but a touch outside does
                // not cancel it.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            betterRemoveDialog(3379);
                            // The follow-up dialog 3380 shows one of two messages, chosen only by
                            // whether the progress dialog was opened with messageId 2131886144.
                            int message = R.string.note_lock_cancelled;
                            if (messageId == R.string.acquire_note_lock) {
                                message = R.string.note_unlock_cancelled;
                            }
                            betterShowDialog(3380, message);
                        } catch (Throwable e) {
                            LOG.error(e, e);
                        }
                    }
                });
                return progressDialog;
            case 3380:
                LOG.debug("Showing NEW_NOTE_LOCK_CONTINUE_EDITING dialog");
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setMessage(messageId).setCancelable(false);

                // With a pending load, only a save button is offered. Otherwise the negative
                // button fails the note and calls initLockedNote(). The dialog cannot be
                // cancelled, so a button must be chosen.
                if (!TextUtils.isEmpty(spaceGuid)) {
                    builder.setPositiveButton(R.string.note_lock_revert_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                saveDraft();
                            } catch (Throwable e) {
                                LOG.error(e, e);
                            }
                        }
                    });
                } else {
                    builder.setNegativeButton(R.string.note_lock_edit_anyway, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(3380);
                            disableLockFlow();
                            initLockedNote();
                        }
                    });
                    builder.setPositiveButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                saveDraft();
                            } catch (Throwable e) {
                                LOG.error(e, e);
                            }
                        }
                    });
                }

                return builder.create();
            case 3381:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.note_changed_elsewhere_message)
                        .setPositiveButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3381);
                                finishActivity();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancel can arrive after the fragment has detached; the activity
                                // is finished only while attached.
                                if (isAttachedToActivity()) {
                                    finishActivity();
                                }
                            }
                        })
                        .create();
            case 829:
                LOG.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                return SdCardManager.createProgressDialog(mActivity);

            case 826: {
                LOG.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                AlertDialog dlg3 = new AlertDialog.Builder(mActivity)
                        .setTitle(canSave ? R.string.sd_card_warning_can_save_title : R.string.note_save_failed)
                        .setMessage(SdCardManager.getStatusText(appContext))
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(3387);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // A cancel that arrives after detach is ignored.
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                betterRemoveDialog(3387);
                            }
                        })
                        .create();
                return dlg3;
            }
            case 3383: {
                return createLoadingDialog();
            }
            case 3421: {
                final SpotlightDialog helpDialog = new SpotlightDialog(mActivity, this);
                SpotlightDialog.Placement placement = SpotlightDialog.Placement.dialogCenter();
                helpDialog.setPlacement(placement);
                helpDialog.setTabletPlacement(placement);
                helpDialog.setActionText(R.string.editor_help_dialog_action);
                // Not cancelable, so only the button closes this dialog, after it sends message
                // 201 to mHandler.
                helpDialog.setCancelable(false);
                // An empty title keeps the dialog's default title; an empty message falls back to
                // the resource message.
                if (!TextUtils.isEmpty(dialogTitle)) {
                    helpDialog.setTitle(dialogTitle);
                }
                helpDialog.setIconVisible(true);
                if (!TextUtils.isEmpty(dialogMessage)) {
                    helpDialog.setMessage(dialogMessage);
                } else {
                    helpDialog.setMessage(R.string.editor_help_dialog_default_message);
                }
                helpDialog.setSecondaryDrawable(((EvernoteFragmentActivity) mActivity).getResources().getDrawable(R.drawable.desktop_sync));
                helpDialog.setListener(new SpotlightDialog.LoggingListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        mHandler.sendEmptyMessage(201);
                        betterRemoveDialog(3421);
                    }
                });
                return helpDialog;
            }
            case 3427: {
                String headerText = headerTitle.getText().toString();
                String message = ((EvernoteFragmentActivity) mActivity).getString(R.string.note_header_tutorial_message, headerText);

                // highlight the header text inside the message
                int startIndex = message.indexOf(headerText);
                // Relies on the formatted message containing headerText verbatim. For example, a
                // header "Trip" found at index 10 gives a span from 10 to 14.
                int endIndex = headerText.length() + startIndex;
                SpannableString styledMessage = new SpannableString(message);
                styledMessage.setSpan(new TextAppearanceSpan(mActivity, R.style.TextAppearance_Dialog_Highlight), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                return new ENAlertDialogBuilder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.note_conflicting_changes_title)
                        .setMessage(styledMessage)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                betterRemoveDialog(id);
                            }
                        })
                        .create();
            }
            case 3424: {
                return showChecklistTutorialDialog();
            }
            case 3423: {
                final SpotlightDialog spotlightDialog = new TutorialOverlay(mActivity, this);
                spotlightDialog.setPlacements(SpotlightDialog.Placement.nearTopLeft());
                final SpotlightView.SpotlightTarget toolbarTarget = new RectSpotlightView.RectTarget(mActivity, R.id.formatting_toolbar);
                // The toolbar target is marked interactive while the overlay highlights it.
                toolbarTarget.setTouchable(true);
                spotlightDialog.attachSpotlight(toolbarTarget);
                spotlightDialog.setCancelable(false);
                spotlightDialog.setMessage(R.string.formatting_toolbar_tutorial_message);
                spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The tour counts as dismissed even when the tutorial step is not loaded;
                        // the step is completed only if it is present in mLoadedTutorialSteps.
                        dismissedTour = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3423);
                        final Tutorial.TutorialStep tutorialStepToComplete = mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING);
                        if (tutorialStepToComplete != null) {
                            tutorialStepToComplete.complete();
                        }
                    }
                });

                return spotlightDialog;
            }
            case 3425: {
                return createNoteFailedDialog();
            }
            case 3430: {
                // Until the account is sync-ready the dialog shows a fixed limit of 1000; after
                // that the limit comes from the account info.
                final int MAX_NUM_NOTES = (getAccount().isSyncReady() ? getAccount().getAccountInfo().getMaxNotes() : 1000);
                String quotaLimitExceptionMessage = ((EvernoteFragmentActivity) mActivity).getString(R.string.note_count_limit_message, MAX_NUM_NOTES);
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_count_limit_title)
                        .setMessage(quotaLimitExceptionMessage)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(id);
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .create();
            }
        }
        return super.buildDialog(id, messageId);
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Does nothing without a location manager. Updates are removed only while isCameraOpen is set.
     * The flag stays set if removal throws SecurityException, so a later call tries again.
     */
    protected void disableLocationReceiver2() {
        if (locationManager == null) {
            return;
        }
        if (isCameraOpen) {
            try {
                locationManager.removeUpdates(locationListener);
                isCameraOpen = false;
            } catch (SecurityException e) {
                LOG.error("disableLocationReceiver() Security Exception::error" + e.toString(), e);
            }
        }
    }

    /**
     * Writes notebookGuid, the same field that getShareUrl() returns and that
     * discardUnsavedNoteAndExit2() passes to updateServerNote().
     */
    protected void setSourceUrl(String url) {
        notebookGuid = url;
    }

    public String getShareUrl() {
        return this.notebookGuid;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    @Override
    protected void markReminderDone() {
        // A stored note's row is written by the reminder task; a new note's reminder goes with its save.
        if (!isNewNote) {
            super.markReminderDone();
            return;
        }
        // The save time, the reminder views, the success toast and the tracking event follow only
        // a successful complete(). Any exception logs the error and shows the error toast instead.
        try {
            reminder.markDone();
            updateSaveTime();
            refreshReminderUI();
            ToastUtils.show(R.string.reminder_marked_done_toast, Toast.LENGTH_LONG);
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "done_reminder", 0L);
        } catch (Exception e) {
            LOG.error("completeReminder", e);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
        }
    }

    protected void resetViewState() {
        updateSmartNotebookSettings();
        loadPostItSettings();
        launchPageCamera();
    }

    protected void startSyncForAccount(String notebookGuid) {
        setNotebookName2(notebookGuid, getAccount());
    }

    protected void discardUnsavedNoteAndExit2() {
        LOG.debug("discardUnsavedNoteAndExit()");
        exitDrafts2(true);
        exitEditMode2();

        // Drafts and edit mode are exited first, so hasUnsavedEdits2() is read after both.
        // RESULT_OK is set when there are unsaved edits or retryCount is -1. The result carrying
        // SFActionCompleteUrl is set only when neither holds and salesForceUrl is present.
        if (hasUnsavedEdits2() || retryCount == -1) {
            setActivityResult2(Activity.RESULT_OK);
        } else if (salesForceUrl != null) {
            Intent data = new Intent();
            data.putExtra("SFActionCompleteUrl", salesForceUrl);
            data.putExtra("USN", updateSequenceNum);
            // This branch runs only after hasUnsavedEdits2() returned false in the condition
            // above.
            data.putExtra("EDITED", hasUnsavedEdits2());
            ((EvernoteFragmentActivity) mActivity).setResult(Activity.RESULT_OK, data);
        }

        // A linked note with a pending upload is pushed through updateServerNote() instead of a
        // general sync. Its errors are only logged, so the exit still completes, and no sync is
        // started on that path.
        if (LinkedSyncFlags.enabled
                && hasPendingAttachments()
                && getAccount().getLinkedNotebookHelper().hasPendingUpload(getNoteGuid2())) {
            LOG.debug("discardUnsavedNoteAndExit(): calling updateServerNote()");
            try {
                getAccount().getLinkedNotebookHelper().updateServerNote(getNoteGuid2(), linked, linkedNotebookGuid, true, notebookGuid, notebookRestrictions);
            } catch (Throwable e) {
                LOG.error(e, e);
            }
        } else {
            LOG.debug("discardUnsavedNoteAndExit(): calling startSync()");
            SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP), "on note discarded," + getClass().getName());
        }
    }

    public Attachment selectedAttachment;

    protected boolean inkAttached = false;

    /**
     * Resolves the notebook or space name of the note and shows it in the note header.
     */
    protected void setNotebookName2(final String guid, final Account2 account) {
        // The lookup uses the note's guid; the guid parameter is used only when the result has no
        // space name.
        NoteSpaceHelper.INSTANCE.getNotebookOrSpaceInfo(getNoteGuid()).subscribe(new Observer<Triple<String, String, Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Triple<String, String, Integer> value) {
                LOG.info("coop_space : check that note belonging to a notebook or note --- onNext :  " + value.getFirst() + " " + value.getSecond());
                NewNoteFragment.this.spaceDisplayName = value.getFirst();
                String spaceName = value.getSecond();
                int role = value.getThird();
                String mNotebookName1 = spaceName;

                LOG.debug("mNotebookName1" + mNotebookName1);
                // An empty space name means the name comes from the notebook instead.
                if (TextUtils.isEmpty(mNotebookName1)) {
                    // Single-note shares and shared notebooks get only a header refresh, never a
                    // notebook name.
                    if (mIsSingle || headerView.isSingleShareOnly() || headerView.isSharedNotebook()) {
                        headerView.refresh();
                        LOG.error("This note is from single note sharing, so setNotebookName() shouldn't be called.");
                        return;
                    }
                    String resolvedGuid = guid;
                    try {
                        if ("DEFAULT_GUID".equals(resolvedGuid)) {
                            mNotebookName1 = appContext.getString(R.string.default_notebook_display_name);
                        } else if (linked) {
                            mNotebookName1 = account.getNotebookProvider().getNotebookName(resolvedGuid, true);
                        } else {
                            mNotebookName1 = account.getNotebookProvider().getNotebookName(resolvedGuid, false);
                            // A personal notebook that is not found falls back to the account's
                            // default notebook, and the note's notebook guid is rewritten. Public
                            // note Uris are excluded, so their name stays null.
                            if (mNotebookName1 == null) {
                                if (!PublicNoteUrl.isValidUri(mIntent.getData())) {
                                    resolvedGuid = account.getAccountInfo().getDefaultNotebookGuid();
                                    mNotebookName1 = account.getNotebookProvider().getNotebookName(resolvedGuid, false);
                                    setSourceUrl(resolvedGuid);
                                }
                            }
                        }
                        if (mNotebookName1 == null) {
                            LOG.error("setNotebookName:notebook name is null" +
                                    " guid = " + resolvedGuid +
                                    " linked = " + linked);
                            onNotebookNameMissing();
                        }
                    } catch (Exception ex) {
                        LOG.debug("setNotebookName()::" + ex.toString());
                        return;
                    }
                    // A missing name still triggers onNotebookNameMissing above, but stops before
                    // tracking and the view updates.
                    if (TextUtils.isEmpty(mNotebookName1)) {
                        return;
                    }
                    String displayName = getNotebookName(account);
                    boolean isBusiness = account.getNotebookProvider().isBusinessNotebook(resolvedGuid);
                    if (linked) {
                        if (isBusiness) {
                            Tracker.trackPageView("/editBusinessNote");
                        } else {
                            Tracker.trackPageView("/editJoinedNote");
                        }
                    } else {
                        Tracker.trackPageView("/editNote");
                    }
                    notebookName = mNotebookName1;
                    // notebookName is stored even when detached; views are touched only while
                    // attached.
                    if (isAttachedToActivity()) {
                        notebookDisplayName = displayName;
                        businessNote = isBusiness;
                        updateTitleView();
                        headerTextView.setText(notebookName);
                        NewNoteFragment.this.headerView.setNoteInfo(account, notebookGuid, notebookName, notebookDisplayName, linked, role);
                        NewNoteFragment.this.headerView.refresh();
                    }
                } else {
                    // The space branch keeps the current notebookDisplayName and isBusinessNote.
                    notebookName = mNotebookName1;
                    LOG.debug("mNotebookName" + notebookName);
                    if (isAttachedToActivity()) {
                        updateTitleView();
                        headerTextView.setText(notebookName);
                        NewNoteFragment.this.headerView.setNoteInfo(account, notebookGuid, notebookName, notebookDisplayName, linked, role);
                        NewNoteFragment.this.headerView.refresh();
                    }
                }
            }

            // Errors from the lookup are ignored, so the header keeps its current state.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected NoteValidation validateNote2() {
        LOG.debug("validateNote() ");
        List<String> msgs = new ArrayList<>();
        NoteValidation.Status2 vs = NoteValidation.Status2.VALID;

        if (!isForcedSave() && !hasUnsavedEdits2()) {
            LOG.debug("validateNote(): note has not changed");
            msgs.add(appContext.getString(R.string.note_validation_unchanged));
            vs = NoteValidation.Status2.ERROR_NOTE_NOT_CHANGED;
        }
        // The empty check runs after the unchanged check and replaces its status. An unchanged
        // empty note therefore reports ERROR_EMPTY_NOTE but carries both messages.
        if (isNoteEmpty()) {
            msgs.add(appContext.getString(R.string.note_validation_empty));
            vs = NoteValidation.Status2.ERROR_EMPTY_NOTE;
        }
        NoteValidation result = new NoteValidation(vs, msgs);
        LOG.debug("validation result: " + result);
        return result;
    }

    @Override
    protected void setReminderDate(Date date) {
        reminder.setOrderAndTime(date);
        updateSaveTime();
        ToastUtils.show(R.string.reminder_set_toast, Toast.LENGTH_LONG);
        if (mLoadedTutorialSteps.get(com.evernote.help.Tutorial.TutorialStepId.WAIT_FOR_TODO_ENTER) != null) {
            mLoadedTutorialSteps.get(com.evernote.help.Tutorial.TutorialStepId.WAIT_FOR_TODO_ENTER).complete();
        } else {
            refreshReminderUI();
            refreshToolbar();
        }
    }

    @Override
    protected void setReminderTime(Date date, boolean add) {
        // A stored note's row is written by the reminder task; a new note (no guid yet) keeps its reminder for its save.
        if (!isNewNote) {
            super.setReminderTime(date, add);
            return;
        }
        setReminderDate(date);
    }

    @Override
    protected void createDefaultReminder2(Date date) {
        if (!isNewNote) {
            super.createDefaultReminder2(date);
            return;
        }
        reminder.setOrder(date);
        updateSaveTime();
        refreshReminderUI();
        updateReminderHeader();
        ToastUtils.show(R.string.reminder_set_toast, Toast.LENGTH_LONG);
    }

    /**
     * Downloads a resource and optionally opens it once downloaded.
     *
     * @param uri        the uri of the resource to fetch
     * @param openIt     attempt to open?
     * @param attachment the Attachment associated with the undownloaded resource
     */
    public void downloadAttachment(final Uri uri,
                                   final boolean openIt, final Attachment attachment, final boolean insertAttachment) {
        // A messageWhat of 0 means no handler message is sent.
        downloadResource(uri, openIt, attachment, insertAttachment, 0);
    }

    /**
     * Downloads a resource
     *
     * @param uri         the uri of the resource to fetch
     * @param open        open when done?
     * @param attachment  the Attachment associated with the undownloaded resource
     * @param messageWhat when positive, a message with this code is sent to the handler instead
     */
    public void downloadResource(final Uri uri,
                                 final boolean open,
                                 final Attachment attachment,
                                 final boolean insertAttachment,
                                 final int messageWhat) {
        uriTask = new EvernoteAsyncTask<Uri, Void, Uri>(mActivity) {
            @Override
            protected void onPostExecute(final Uri result) {
                LOGGER.debug("onPostExecute()::downloadRes");
                super.onPostExecute(result);
                // The attach check is made under lock, the same way as the other background
                // callbacks in this class.
                synchronized (lock) {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                }

                // Branch order matters: failure first, then a handler message with the attachment
                // as obj when messageWhat is positive, then opening, then handling by MIME type.
                if (result == null) {
                    onDownloadFailed();
                } else if (messageWhat > 0) {
                    Message.obtain(mHandler, messageWhat, attachment).sendToTarget();
                } else if (open && attachment != null) {
                    openAttachment(attachment);
                } else {
                    try {
                        // The attachment's own MIME type wins. The resolver is asked only for
                        // public content Uris, and otherwise the type stays empty and matches
                        // neither the PDF nor the vCard path.
                        String mimeType = "";
                        if (attachment != null && !TextUtils.isEmpty(attachment.mime)) {
                            mimeType = attachment.mime;
                        } else if (AppHelper.isEvernoteUri(result)) {
                            mimeType = MimeResolver.normalizeMimeType(appContext.getContentResolver()
                                    .getType(result));
                        }
                        if (mimeType != null && mimeType.contains("pdf")) {
                            attachToNote(attachment, false);
                        } else {
                            Uri result_ = result;
                            // vCards are copied to a new unique file, and the copy's Uri is
                            // inserted instead of the source.
                            if (MimeResolver.isVCardMimeType(mimeType)) {
                                Uri copyUri = AppHelper.createTempFileUri(null,
                                        mimeType, true);
                                copyUriToFile(result, new File(copyUri.getPath()));
                                result_ = copyUri;
                            }

                            // Without insertAttachment, a known attachment is removed through the
                            // listener and kept as the selection while a dialog is shown, rather
                            // than being added again.
                            if (!insertAttachment && attachment != null) {
                                selectedAttachment = attachment;
                                attachmentListener.onAttachmentRemoved(attachment);
                                betterShowDialog(3385);
                            } else {
                                addAttachment(result_, mimeType);
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_LONG);
                        LOGGER.info("Failed to open note resource", e);
                    }
                }
            }

            // The descriptor is opened only to prove the Uri can be read and is always closed in
            // finally. The Uri that opened it is returned.
            @Override
            protected Uri doInBackground(Uri... params) {
                Uri lastUri = null;
                ParcelFileDescriptor fd = null;
                try {
                    try {
                        lastUri = params[0];
                        fd = appContext.getContentResolver().openFileDescriptor(lastUri, "r");
                    } catch (Exception e1) {
                        LOGGER.error("Error downloading::" + lastUri + e1.toString() + ". Let's try to retrieve " +
                                "the file path this time", e1);

                        // The fallback builds a note resource Uri from the hex of the attachment
                        // hash, the account id, the linked flag and the note guid. A null
                        // attachment makes this fail and return null.
                        try {
                            String resourceHash = HexUtils.toHex(attachment.hash);
                            lastUri = ScannableUris.ResourceUris.getNoteResourceUri(getAccount().getId(),
                                    linked, getNoteGuid2(), resourceHash);
                            fd = appContext.getContentResolver().openFileDescriptor(lastUri, "r");
                        } catch (Exception e2) {
                            LOGGER.error("Error downloading on second try::" + lastUri + e1.toString(), e1);
                            return null;
                        }
                        // A failure to store the working Uri on the attachment is only logged; the
                        // found Uri is still returned.
                        try {
                            attachment.setUri(lastUri);
                        } catch (Exception e2) {
                            LOGGER.error("Error downloading on second try::" + lastUri + e1.toString(), e1);
                        }
                    }
                } finally {
                    if (fd != null) {
                        try {
                            fd.close();
                        } catch (IOException e) {
                            LOGGER.error("Error closing file", e);
                            SystemUtils.reportException(e);
                        }
                    }
                }
                // fd stays non-null after close, so a non-null fd means one of the opens
                // succeeded.
                return fd != null ? lastUri : null;
            }
        };
        uriTask.execute(uri);
    }

    /**
     * Returns a string resource id to show, or -1 when there is nothing to show: handled, waiting
     * for permission, paywall, or started in the background.
     */
    protected int handleReplaceAttachmentResult() {
        // The waiting flags are cleared first so each call starts from a clean state.
        isAwaitingReplace = false;
        awaitingStoragePermission = false;
        betterRemoveDialog(3404);

        Attachment newAttachment = null;
        Attachment source = composer.getAttachmentByUri(attachmentUri);
        if (source == null) {
            LOG.error("handleReplaceAttachmentResult::source attachment is not found");
            return R.string.replace_attachment_failed;
        }

        // When attachmentDuplicate is set, newAttachment stays null, so usage is 0 and nothing is
        // subtracted. The flag is cleared on every call that finds a source.
        if (!attachmentDuplicate) {
            newAttachment = source;
        }
        attachmentDuplicate = false;

        // The replaced attachment's size is left out of the quota check. For example, with 10 MB
        // attached and a 2 MB attachment being replaced, quota is checked against 8 MB.
        long usage = newAttachment != null ? newAttachment.length : 0;

        long claimBytes = FileUtils2.checkQuotaForUpload(appContext,
                getAccount().getAccountInfo(), resultUri, getElapsedTime() - usage, isLinked());
        // A zero claim without storage permission is treated as a permission problem. Permission
        // is requested and awaitingStoragePermission is set instead of returning the error string.
        if (claimBytes == 0) {
            if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                awaitingStoragePermission = true;
                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, mActivity);
                return -1;
            }
        }
        // Claim codes: 0 returns an error string id, -1 opens the paywall, -2 stops silently. Any
        // other value is the byte count passed to the create task.
        if (claimBytes == 0) {
            return R.string.note_content_not_added;
        } else if (claimBytes == -1) {
            enforcePaywall(resultUri);
            return -1;
        } else if (claimBytes == -2) {
            return -1;
        } else {
            // image size check
            if (MimeResolver.isAnyImageMimeType(source.mime)) {
                // For images the limit is checked against the claim minus the replaced
                // attachment's size.
                if (!isWithinSizeLimit(claimBytes - usage)) {
                    betterShowDialog(3416);
                    return -1;
                }
            }
        }

        // resultUri and draftResource are copied to locals before the fields are cleared below, so
        // the background task keeps its own references.
        Uri uri = resultUri;
        DraftResource resource = draftResource;

        new Thread(new NewNoteFragment$AttachmentCreateTask(this, source, newAttachment, resource, uri, claimBytes, usage))
                .start();
        attachmentUri = null;
        resultUri = null;
        draftResource = null;
        return -1;
    }

    protected void loadNewNote2(Intent intent, final String noteGuid) {
        LOG.debug("loadNewNote() " + getNoteGuid2() + " / " + noteGuid);
        mIntent = intent;
        updateTitle(noteGuid);
        resetNoteLoadState();
        composer.clearAll();
        refreshViews();
        processLaunchIntent();
    }

    /**
     * Sets the rich text of the note and its resources on the composer.
     *
     * @return the full rich text of the note
     * @throws IOException
     */
    protected String setRichTextFromNote2(Map<String, Attachment> resources) throws IOException {
        // One ink resource is enough to mark the note as having ink.
        for (Attachment attachment : resources.values()) {
            if (TextUtils.equals(attachment.mime, "application/vnd.evernote.ink")) {
                noteState.hasInk = true;
                inkAttached = true;
                break;
            }
        }
        String enml = draftManager.readText();
        LOG.debug("setRichTextFromNote(): setRichText " + resources);
        composer.setRichText(enml, resources, draftManager.getNoteMetadata(), this);
        onNoteChanged();
        return enml;
    }

    @Override
    public void finishActivity() {
        // The active account is switched to this note's account before home is opened. The
        // activity always finishes, whether or not home opens.
        if (isScannableViewIntent()) {
            AccountManager2 accountManager = ServiceLocator.accountManager();
            Account2 defaultAccount = accountManager.getActiveOrDefault();
            Account2 account = getAccount();
            if (!defaultAccount.equals(account)) {
                accountManager.setActiveAccount(account);
            }
            Intent visibleIntent = new Intent(mActivity, CeNavigation.CameraActivityResolver.resolveActivityClass())
                    .putExtra("FRAGMENT_ID", 2100);
            ((EvernoteFragmentActivity) mActivity).startActivity(visibleIntent);
        }
        ((EvernoteFragmentActivity) mActivity).finish();
        ((EvernoteFragmentActivity) mActivity).overridePendingTransition(
                R.anim.common_account_fp_menu_fade_in2, R.anim.common_account_fp_menu_fade_out2);
    }

    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        super.initNoteHeaderView();
        ViewGroup linkedNoteInfo = contentContainer.findViewById(R.id.linked_note_info);
        linkedNoteInfo.addView(headerView);
    }

    /**
     * Saves the note, or the content of the edit box when it is shown.
     */
    protected void handleSave2() {
        LOG.debug("handleSave()");
        // A visible edit box is saved through the draft on a worker thread. Otherwise the normal
        // note save runs.
        if (nativeComposer != null && nativeComposer.getVisibility() == View.VISIBLE) {
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxSave", 0L);
            refreshToolbar();

            nativeComposer.stopInputFromKeyboard2();
            // The ENML is read before the edit box is hidden.
            final String enml = nativeComposer.getEnml();
            hideEditBox2();
            showProgressDialog2(3386);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                    }
                    Uri uri;
                    try {
                        // requestCode is reset to -1 only after a successful save, so a failed
                        // save keeps it.
                        uri = ((DraftNote) draft).saveComplexRichText2(appContext,
                                new String[]{enml}, requestCode);
                    } catch (Exception exception) {
                        LOG.error("save intermediate failed" + exception.toString(), exception);
                        // This runs on a worker thread, so UI work is posted to mHandler.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                hideProgressDialog();
                                new ToastUtils.ToastBuilder(exception.toString(), 0)
                                        .untracked().show();
                                refreshToolbar();
                            }
                        });
                        return;
                    }
                    updateSaveTime();
                    requestCode = -1;
                    LOG.info("Reloading webview");
                    loadWebView2(uri);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                refreshToolbar();
                            }
                        }
                    });
                }
            }).start();
        } else {
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "save", 0L);
            refreshToolbar();
            // While an action is deferred, the save is not run here. The flags record that a save
            // and exit were asked for, and editing is cancelled.
            if (!actionDeferred) {
                saveNote2(false, true);
            } else {
                audioStopPending = true;
                exitAfterSave = true;
                stopAudioRecording();
            }
        }
    }

    protected Optional<Boolean> applyWithCurrentState(ItemConsumer<Boolean> action) {
        return applyAndWrap(action, hasContent());
    }

    @Override
    @Deprecated
    public View getCustomView() {
        return customView;
    }

    @Override
    public String getGAName() {
        // Falls back to a fixed name while the fragment has no activity.
        return mActivity != null ? ((EvernoteFragmentActivity) mActivity).getGAName() : "NewNoteFragment";
    }

    @Override
    @MenuRes
    public int getOptionMenuResId() {
        return layoutId;
    }

    /**
     * Leaves the editor's last state on the toolbar: its menu (layoutId) is inflated and prepared
     * again.
     */
    protected void exitEditor() {
        refreshToolbar();
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        return titleCustomView;
    }

    protected boolean hasResources() {
        // A null draft counts as having no resources.
        return draft != null && draft.getHoldCount() > 0;
    }

    protected void updateTitleView() {
        if (titleView != null) {
            String name = headerTitle.getText().toString().trim();
            // An empty or blank title is shown as a formatted string containing the notebook name.
            if (TextUtils.isEmpty(name)) {
                name = String.format(appContext.getString(R.string.new_note_in_notebook_title), notebookName);
            }
            titleView.setText(name);
        }
    }

    /**
     * The action runs first, and the result wraps the input argument, not anything the action
     * produced.
     */
    protected Optional<Boolean> applyAndWrap(ItemConsumer<Boolean> action, boolean arg) {
        action.accept(arg);

        return Optional.of(arg);
    }

    @Override
    public void handleFragmentAction(final Intent intent, final int actionType) {
        runWhenAllowed(actionType, new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.super.handleFragmentAction(intent, actionType);
            }
        });
    }

    @Override
    public boolean handleIntent(Intent intent) {
        // The note is reloaded only when the intent points to a different note. The intent is
        // always reported as handled.
        if (hasGuidChanged(intent)) {
            loadNewNote2(intent, IntentParser.from(intent).getNoteGuid());
        }
        return true;
    }

  KeyboardUtils.InputMethodBridge keyboardUtils = null;

  private ProgressDialog loadingDialog;

  @Override
  public boolean handleSyncEvent(Context context, Intent intent) {
    if (isAttachedToActivity()) {
      if (!mbIsExited) {
        // A missing intent or action is reported as not handled.
        if (intent == null || intent.getAction() == null) {
          return false;
        }
        switch (intent.getAction()) {
          // SYNC_DONE falls through to return false. Only SYNC_ERROR reports the event as
          // consumed, even when the error was already handled.
          case "com.obnevio.scannable.action.SYNC_DONE":
            showFirstReminderBannerIfRequired2();
            break;
          case "com.obnevio.scannable.action.SYNC_ERROR":
            if (!isSyncErrorHandled()) {
              UpsyncFailureDialogActivity.checkSyncErrors((EvernoteFragmentActivity) mActivity, getNoteGuid2(), linked);
            }
            return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes any possible progress dialog that is currently showing
   */
  @Override
  public void hideProgressDialog() {
    // Read once into a local. The field is cleared only when a showing dialog is dismissed, but
    // hasLayoutChanged is reset on every call.
    final Dialog progressDialog = currentDialog;
    LOG.debug("hideProgressDialog(): " + progressDialog);
    if (progressDialog != null && progressDialog.isShowing()) {
      LOG.debug("hideProgressDialog(): dismissing");
      progressDialog.dismiss();
      currentDialog = null;
    }
    hasLayoutChanged = false;
  }

  public void editAttachment(Attachment attachment) {
    try {
      Tracker.trackEvent("internal_android_click", "NewNoteFragment", "editAttachment", 0L);
      //copy to file
      Uri uri = attachment.getUri();
      attachmentUri = uri;
      //create target image file
      resultUri = AppHelper.createTempFileUri(attachment.fileName, attachment.mime, true);
      File result = new File(resultUri.getPath());
      copyUriToFile(attachment.getUri(), result);

      Intent intent = new Intent(android.content.Intent.ACTION_EDIT);
      // The copy's modification time is taken before the editor starts, as a baseline for the
      // returned file.
      lastEditTime = FileUtils2.getLastModified(resultUri);
      getPinLockManager().prepareIntent(intent, getAccount().getId(), resultUri, SharingUriResolver.AccessMode.WRITE, attachment.mime);

      intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
      // Starts the editor only if some activity can handle the intent. Otherwise, or on any
      // failure while copying or preparing, the same toast is shown.
      if (ActivityTracker.queryActivities(intent).size() > 0) {
        startActivityForResult(intent, 114);
      } else
      //no application defined to edit the image
      {
        String text = "NoEditAttachmentFound";
        Tracker.trackEvent("internal_android_show", "NewNoteFragment", text, 0L);
        ToastUtils.show(R.string.no_app_to_edit_attachment, Toast.LENGTH_LONG);
      }
    } catch (Exception e) {
      String text = "NoEditAttachmentFound";
      Tracker.trackEvent("internal_android_show", "NewNoteFragment", text, 0L);
      ToastUtils.show(R.string.no_app_to_edit_attachment, Toast.LENGTH_LONG);
    }
  }

  /**
   * Convenience method for opening the voice recorder
   */
  protected void handleVoiceRecord() {
    // Without a usable recorder, falls back to picking an existing audio file. During a call, only
    // a toast is shown.
    if (!ServiceLocator.features().canUseOnDevice(appContext)) {
      LOG.debug("handleVoiceRecord - hasMicrophone is false");
      pickContent("audio/*");
    } else if (isInCall2()) {
      LOG.debug("handleVoiceRecord - isInCall() returned true; not even starting recording");
      ToastUtils.showLong(R.string.cannot_record_during_call);
    }
  }

  /**
   * Wrapper for loading a url into the web view
   */
  protected void loadWebView2(Uri uri) {
    // The lock covers only the attach check. The posts below run outside it.
    synchronized (lock) {
      if (!isAttachedToActivity()) {
        return;
      }
    }

    // Handler posts run in order, so the old page is cleared before the new URL loads.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        webView.clearView();
      }
    });

    try {
      final Uri finalUri;
      if (uri == null) {
        // A null uri means the draft's default page.
        finalUri = draft.getDefaultUri(appContext);
      } else {
        finalUri = uri;
      }
      LOG.info("loadWebView()::loading=" + finalUri.toString());
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          // The fragment may have exited between posting and running.
          if (!mbIsExited) {
            // cloak while we setup the web page.
            nativeComposer.setVisibility(View.INVISIBLE);
            webView.loadUrl(finalUri.toString());
          }
        }
      });
    } catch (final Exception e) {
      LOG.error("loadWebView()::" + e.toString(), e);
      mHandler.post(new Runnable() {
        @Override
        public void run() {
          synchronized (lock) {
            nativeComposer.setVisibility(View.GONE);
            hideProgressDialog();
            if (isAttachedToActivity()) {
              LOG.error("failed to load url");
              showNoteCannotOpenError();
            }
          }
        }
      });
    }
  }

  protected boolean hasPendingEdits() {
    return isReadyToSave() || !pendingRunnables.isEmpty();
  }

  /**
   * Determines whether there is any content in the note
   */
  public boolean hasContent() {
    // Content is taken to be present whenever the toolbar state is not saved.
    return !toolbarUpdater.isSaved();
  }

  @Override
  public boolean isScanListShowing() {
    return isScanListActive();
  }

  protected boolean isScanListActive() {
    return isScanListActive;
  }

  protected boolean isEditable() {
    return isEditable;
  }

  @Override
  protected void onTitleConfirmed(String passphrase) {
    // Cancels any running decryption so only one task's callback is current.
    if (decryptTask != null) {
      decryptTask.cancel(true);
      decryptTask = null;
    }

    TaskCallback<String> callback = new TaskCallback<String>() {
      @Override
      public void cancel() {
        decryptTask = null;
        if (!isAttachedToActivity()) {
          return;
        }
        hideProgressDialog();
      }

      @Override
      public void complete(Exception error, String text) {
        try {
          decryptTask = null;
          if (!isAttachedToActivity()) {
            return;
          }
          hideProgressDialog();
          // A null text without an error shows dialog 3410. Both failure kinds end with the same
          // centered toast.
          if (error == null && text != null) {
            setNoteContent(text);
          } else {
            if (error != null) {
              LOG.error("decryptContent", error);
            } else {
              betterShowDialog(3410);
            }
            ToastUtils.showWithGravity(R.string.decrypt_text_failed_toast, Toast.LENGTH_LONG, Gravity.CENTER);
          }
        } catch (Throwable throwable) {
          ToastUtils.showWithGravity(R.string.decrypt_text_failed_toast, Toast.LENGTH_LONG, Gravity.CENTER);
          LOG.error("", throwable);
        }
      }
    };

    CipherAsyncTask cipherAsyncTask = new CipherAsyncTask(appContext, callback);
    decryptTask = cipherAsyncTask.runCipher(decryptionRequest.cipherText,
        passphrase,
        decryptionRequest.passphrase);
    // Shown after the task starts. Both cancel and complete hide it again.
    showProgressDialog2(3413);
  }

  /**
   * Does the editor have any changes at all?
   */
  @WorkerThread
  protected boolean hasEditorChanges() {
    // Must run off the main thread, because it blocks for up to 20 seconds waiting for the editor
    // callback.
    AppHelper.assertNotMainThread();
    if (hasContent()) {
      return true;
    }

    // check the actual editor content
    long start = System.currentTimeMillis();
    final CountDownLatch latch = new CountDownLatch(1);
    // Defaults to true, so a timeout or interrupt reports changes rather than none.
    final AtomicBoolean result = new AtomicBoolean(true);
    ItemConsumer<Boolean> dumpAction = new ItemConsumer<Boolean>() {
      @Override
      public void accept(Boolean hasChanges) {
        result.set(hasChanges);
        latch.countDown();
      }
    };
    applyWithCurrentState(dumpAction);
    try {
      if (!latch.await(20, TimeUnit.SECONDS)) {
        LOG.error("LATCH TIMED OUT!!");
      }
    } catch (InterruptedException e) {
      LOG.error("latch interrputed somehow", e);
    }

    LOG.debug("editorHasChanges? " + result.get() + " took " + (System.currentTimeMillis() - start) + "ms");
    return result.get();
  }

  /**
   * Does the editor has pending attachment requests?
   */
  protected boolean hasPendingAttachments() {
    return acquireCount > 0;
  }

  protected void openUri(Uri uri, String mime) {
    LOG.info("opening uri: " + uri + " with mime:" + mime);

    this.mimeType = mime;
    // An unviewable type and any failure to start the viewer both show dialog 311.
    boolean canHandle = MimeResolver.canView(uri, mime);
    try {
      if (!canHandle) {
        betterShowDialog(311);
      } else {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
        getPinLockManager().prepareIntent(intent, getAccount().getId(), uri, SharingUriResolver.AccessMode.READ, mime);

        startActivity(intent);
      }
    } catch (Exception e) {
      betterShowDialog(311);
      LOG.warn("viewAttachment - failed to view attachment: ", e);
    }
  }

  @Override
  protected void resetNoteState() {
    super.resetNoteState();
    // Clears the attachment counters and save time, and marks the cursor as moved.
    isCursorMoved = true;
    lockHolderId = 0;
    acquireCount = 0;
    lastSaveTime = 0;
    cancelDelayedCheck();
  }

  @Override
  protected void removeReminder(boolean enable, @StringRes int toastId) {
    if (!isNewNote) {
      super.removeReminder(enable, toastId);
      return;
    }
    try {
      reminder.clear(enable);
      updateSaveTime();
      refreshReminderUI();
      ToastUtils.show(toastId, Toast.LENGTH_LONG);
    } catch (Exception e) {
      LOG.error("removeReminder", e);
      ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
    }
  }

  /**
   * hide the edit placeholder
   */
  protected void hideEditBox2() {
    nativeComposer.setVisibility(View.GONE);
    editBox.setVisibility(View.GONE);
    refreshToolbar();
    if (isScanListActive()) {
      toolbarController.hideIfVisible();
    }

    LOG.debug("hideEditBox(): hide keyboard");
    inputMethodManager.hideSoftInput(nativeComposer.getWindowToken(), 0);
  }

  /**
   * Do we want to show the success dialog?
   */
  protected boolean shouldShowSuccessDialog2() {
    // With no title and no message the dialog is never shown. With autosave off, either one is
    // enough.
    if (TextUtils.isEmpty(dialogTitle) && TextUtils.isEmpty(dialogMessage)) {
      return false;
    }
    if (!autoSaveEnabled) {
      return true;
    }
    // With autosave on, the dialog is shown only if some resource has an image MIME type. The
    // native composer takes priority, and no resources means false.
    List<DraftResource> resources = null;
    if (nativeComposer != null) {
      resources = nativeComposer.getDraftResources();
    } else if (composer != null) {
      resources = composer.getDraftResources();
    } else {
      LOG.debug("shouldShowSuccessDialog(): Couldn't get resources");
    }
    if (resources != null) {
      for (DraftResource resource : resources) {
        LOG.debug("shouldShowSuccessDialog(): mime " + ((resource != null) ? resource.mime : "null resource"));
        if (resource != null && MimeResolver.isAnyImageMimeType(resource.mime)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Helper method for viewing an attachment
   */
  public void viewAttachment3(Attachment attachment) {
    viewAttachmentContent(attachment, true);
  }

  protected boolean ensureComposerReady() {
    // Reloads when the cursor is missing or closed, or when its first row belongs to another note.
    // Returns false if the reload yields null.
    if (noteHelper == null || noteHelper.isClosed()
        || !ObjectUtils.equalsSafe(getNoteGuid2(), noteHelper.getGuid(0))) {
      NoteListCursor helper = createNotesHelper2();
      // Published under lockObject, as the cursor's other swaps do, so the editing state is read whole.
      synchronized (lockObject) {
        noteHelper = helper;
      }
      return helper != null;
    }
    return true;
  }

  public void minusNoteAttachmentSize2(String attachmentName, long size) {
    LOG.debug("minusNoteAttachmentSize(): " + StringUtils.formatRange(getAttachmentBaseSize(), -size));
    // Passes the size negated, so the attachment's size is subtracted.
    addDuration(attachmentName, -size);
  }

  public void onMenuAction(@Nullable MenuItem item) {
    // The toolbar is disabled and reset, and isLoaded is set, before the limit check. A reached
    // limit sets isLoaded back to false.
    toolbarController.setToolbarEnabled(false);
    toolbarController.resetButtons();
    isLoaded = true;
    io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
      @Override
      public void run() throws Exception {
        if (isAttachmentLimitReached()) {
          betterShowDialog(3430);
          isLoaded = false;
          focusEditor();
        }
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new io.reactivex.functions.Action() {
          @Override
          public void run() throws Exception {
            // The dialog opens only if the fragment is still attached and not exited when the
            // chain completes.
            if (!mbIsExited && isAttachedToActivity()) {
              // A CeNoteFragment always gets the add-photo option. Other fragments get it only
              // when no action is deferred.
              boolean isAddPhoto = NewNoteFragment.this instanceof CeNoteFragment || !actionDeferred;
              NoteAttachmentDialog.show((EvernoteFragmentActivity) mActivity, NewNoteFragment.this, isAddPhoto);
            }
          }
        });
  }

  public void viewAttachmentContent(Attachment attachment, final boolean allow4K) {
    try {
      Uri uri = attachment.getUri();
      // A non-public URI needs the draft saved first. When the save starts, the callback continues
      // the flow. When it doesn't, the code goes on with the original URI, which still takes the
      // non-public branch.
      if (!AppHelper.isEvernoteUri(attachment.getUri())) {
        LOG.debug("viewAttachment(): attempt to save images for viewing");
        NewNoteFragment$AttachmentCallback callback = new NewNoteFragment$AttachmentCallback(this, attachment, allow4K);
        showProgressDialog2(3415);
        if (saveIntermediate2(false, false, callback)) {
          return;
        }
        hideProgressDialog();
      }
      if (AppHelper.isEvernoteUri(uri)) {
        LOG.debug("first download viewAttachment::uri=" + uri);
        if (!isBusiness() &&
            MimeResolver.isAnyImageMimeType(attachment.mime)) {
          Uri shareUri;
          // A missing guid is matched by content hash against the draft's resources. With no match
          // it stays null.
          if (attachment.guid == null) {
            // Find resource guid to create share uri
            List<DraftResource> resources = draftManager.listResources();
            for (Resource resource : resources) {
              if (Arrays.equals(resource.hash, attachment.hash)) {
                attachment.guid = resource.guid;
                break;
              }
            }
          }
          shareUri = ScannableUris.ResourceUris.getResourceUri(getAccount().getAccountInfo().getUserId(),
              businessNote,
              attachment.guid);
          // The index defaults to 0 and is looked up only for a CE composer with a CE attachment.
          // A negative result is clamped to 0 before opening the gallery.
          int index = 0;
          if ((composer instanceof RichTextComposerCe) && (attachment instanceof AttachmentCe)) {
            index = ((RichTextComposerCe) composer).attachmentIndex(((AttachmentCe) attachment).reference, attachment.mime);
          }
          // Without a draft the image opens at once. With a draft it is saved first, and
          // DraftCallback opens it. allow4K selects the gallery over onPhotoSelected.
          if (draft == null) {
            if (allow4K) {
              openGallery(shareUri, Math.max(index, 0));
            } else {
              onPhotoSelected(shareUri);
            }
          } else {
            NewNoteFragment$DraftCallback callback = new NewNoteFragment$DraftCallback(this, allow4K, shareUri, index);
            showProgressDialog2(3415);
            if (!saveIntermediate2(false, false, callback)) {
              hideProgressDialog();
            }
          }
          return;
        }
        // Public non-images, or any attachment when the gallery is unavailable, are downloaded and opened.
        downloadAttachment(uri, true, attachment, false);
      } else {
        String mime = attachment.mime;
        // Any MIME containing "pdf", such as "application/pdf", goes to openAttachment.
        if (mime != null && mime.contains("pdf")) {
          openAttachment(attachment);
        } else {
          openUri(uri, attachment.mime);
        }
      }
    } catch (Exception e) {
      // Any failure is shown to the user as the exception's text.
      LOG.error(e);
      ToastUtils.showText(e.toString(), Toast.LENGTH_SHORT);
    }
  }

    public boolean tutorialStepActive;

    @Override
    public Tutorial.StepImpl loadTutorialStep(final Tutorial.TutorialStepId stepId, final Bundle bundle) {
        Activity mActivity = this.mActivity;
        Tutorial.StepImpl step = null;
        if (mActivity == null) {
            LOG.error("loadTutorialStep(): mActivity is null!");
            return null;
        }
        if (!isScanListActive()) {
            LOG.error("loadTutorialStep(): Rich text bar not enabled in this New Note, abandoning tutorial.");
            return null;
        }
        switch (stepId) {
            case CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX:
                step = new Tutorial.StepImpl(stepId, null, mActivity.getString(R.string.tutorial_checklist_tap_checkbox)) {
                    @Override
                    public void show() {
                        FormattingToolbarManager toolbar = NewNoteFragment.this.toolbarController;
                        if (toolbar == null) {
                            return;
                        }
                        // Checklist visibility is re-applied only when a bundle was passed in and
                        // the toolbar is already expanded.
                        if (bundle != null && toolbar.isExpanded()) {
                            NewNoteFragment.this.toolbarController.showAndHighlight(NewNoteFragment.this.isEditable);
                        }
                        NewNoteFragment.this.toolbarController.activateCheckbox();
                        // mSaveGuidOnSuccess is @State, so this marker value survives saved
                        // instance state.
                        NewNoteFragment.this.mSaveGuidOnSuccess = "SAVED_TUTORIAL_CHECKLIST_GUID";
                        NewNoteFragment.this.betterShowDialog(3424);
                    }

                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        TextComposer textComposer = NewNoteFragment.this.composer;
                        if (textComposer != null) {
                            textComposer.resetState();
                            // Runs 250 ms later on the handler. The keyboard is requested only if
                            // the focused view is then an EditText, and any failure is logged
                            // rather than thrown.
                            NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = NewNoteFragment.this.composer.findFocus();
                                    NewNoteFragment.LOG.debug("View to focus: " + view);
                                    if (view != null && view instanceof EditText) {
                                        NewNoteFragment.LOG.debug("Trying to show the keyboard");
                                        try {
                                            AppHelper.setKeyboardFocus((EditText) view, 50);
                                        } catch (Exception e) {
                                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250L);
                        }
                    }
                };
                break;
            case CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING:
                step = new Tutorial.StepImpl(stepId) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void show() {
                        // The dialog below is shown right away. The toolbar check runs 400 ms
                        // later and hides it only if it is not expanded.
                        NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FormattingToolbarManager toolbar = NewNoteFragment.this.toolbarController;
                                if (toolbar != null && !toolbar.isExpanded()) {
                                    NewNoteFragment.this.toolbarController.hideIfVisible();
                                }
                            }
                        }, 400L);
                        NewNoteFragment.this.betterShowDialog(3423);
                    }
                };
                break;
            case CREATE_LIST_FOR_TOMORROW:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(R.string.tutorial_list_for_tomorrow_title), mActivity.getString(R.string.tutorial_list_for_tomorrow_message)) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        // The dialog is posted. The list fill waits for runAfterLoad and then a
                        // further 350 ms, and gives up if the fragment has exited or the toolbar
                        // view is still null.
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.betterShowDialog(3405);
                            }
                        });
                        Runnable fillList = new Runnable() {
                            @Override
                            public void run() {
                                BetterFragment fragment = NewNoteFragment.this;
                                if (fragment.mbIsExited) {
                                    return;
                                }
                                fragment.mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (NewNoteFragment.this.toolbarController.getToolbarView() == null) {
                                            NewNoteFragment.LOG.warn("show() views not initialized, bailing");
                                            return;
                                        }
                                        Tracker.trackPageView("/onboardingTask");
                                        NewNoteFragment fragment = NewNoteFragment.this;
                                        if (fragment.draft != null) {
                                            // The title uses tomorrow's date in DateFormat.SHORT
                                            // style (3), that is, now plus 86,400,000 ms.
                                            fragment.titleView.setText(String.format(((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(R.string.tutorial_todo_list_title_for_date),
                                                    DateFormat.getDateInstance(3)
                                                    .format(new Date(System.currentTimeMillis()
                                                    + TimeUnit.DAYS.toMillis(1L)))));
                                            String enml = RichTextComposer.toEnml("<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(R.string.tutorial_todo_sample_item_groceries) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(R.string.tutorial_todo_sample_item_call_friend) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(R.string.tutorial_todo_sample_item_walk) + "</div>\n<div><en-todo/>"
                                                    + ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity)
                                                    .getString(R.string.tutorial_todo_sample_item_plan_next_day) + "</div>");
                                            NewNoteFragment.LOG.debug("CREATE_LIST_FOR_TOMORROW: setRichText");
                                            NewNoteFragment.this.composer.setRichText(enml, null, null, null);
                                            NewNoteFragment.this.composer.resetInkState();
                                        }
                                    }
                                }, 350L);
                            }
                        };
                        NewNoteFragment.this.runWhenNoteLoaded(fillList);
                    }
                };
                break;
            case CREATE_TODO_LIST:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(R.string.tutorial_create_todo_list_title), mActivity.getString(R.string.tutorial_create_todo_list_message)) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        TextComposer textComposer = NewNoteFragment.this.composer;
                        if (textComposer != null) {
                            textComposer.resetState();
                            NewNoteFragment.this.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View view = NewNoteFragment.this.composer.findFocus();
                                    NewNoteFragment.LOG.debug("View to focus: " + view);
                                    if (view != null && view instanceof EditText) {
                                        NewNoteFragment.LOG.debug("Trying to show the keyboard");
                                        try {
                                            AppHelper.setKeyboardFocus((EditText) view, 50);
                                        } catch (Exception e) {
                                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250L);
                        }
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        // Posted so it runs after the current message. If the toolbar views are
                        // not initialized yet, the step shows nothing.
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!NewNoteFragment.this.toolbarController.areViewsInitialized()) {
                                    NewNoteFragment.LOG.warn("show() views not initialized, bailing");
                                    return;
                                }
                                NewNoteFragment.this.toolbarController.showAndHighlight(true);
                                NewNoteFragment.this.toolbarController.scrollToCheckbox();
                                Tracker.trackPageView("/onboardingCheckbox");
                                NewNoteFragment.this.betterShowDialog(3406);
                            }
                        });
                    }
                };
                break;
            case WAIT_FOR_TODO_ENTER:
                step = new Tutorial.StepImpl(stepId, mActivity.getString(R.string.tutorial_create_todo_list_title), mActivity.getString(R.string.tutorial_create_todo_list_message)) {
                    // Counted per step instance, so a newly loaded step starts warning again from
                    // zero.
                    private int warningCount;

                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        NewNoteFragment.this.setMaskVisibility(show);
                    }

                    @Override
                    public void show() {
                        NewNoteFragment.this.tutorialStepActive = true;
                    }

                    // Warns up to twice while no reminder is set before letting the step end
                    @Override
                    public boolean handleNext() {
                        if (NewNoteFragment.this.noteMeta.reminderDate == null) {
                            int count = this.warningCount;
                            if (count < 2) {
                                this.warningCount = count + 1;
                                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).showDialog(3407);
                                Tracker.trackEvent("tour", "Milestone", "reminderWarningShown", 0L);
                                // Returning true keeps the step open after a warning. The third
                                // press with no reminder falls through, is tracked as
                                // reminderNeverSet, and finishes the step.
                                return true;
                            }
                            Tracker.trackEvent("tour", "Milestone", "reminderNeverSet", 0L);
                        } else {
                            Tracker.trackEvent("tour", "Milestone", "reminderSetWithDate");
                            // Records that a reminder was set during the tutorial.
                            PreferenceStore.getPreferences(NewNoteFragment.this.mActivity).edit()
                                    .putBoolean("TutorialFLEReminderSet", true).apply();
                        }
                        finish();
                        return false;
                    }
                };
                break;
            case LAUNCH_MULTISHOT_AND_WAIT:
                step = new Tutorial.StepImpl(stepId, null, null) {
                    @Override
                    public void finish() {
                        super.finish();
                        NewNoteFragment.this.mLoadedTutorialSteps.remove(stepId);
                        // Unlike the other steps, finishing this one sets tutorialStepActive.
                        NewNoteFragment.this.tutorialStepActive = true;
                    }

                    @Override
                    public void setMaskVisible(boolean show) {
                        // The requested value is ignored; the mask is always hidden for this step.
                        NewNoteFragment.this.setMaskVisibility(false);
                    }

                    @Override
                    public void show() {
                        NewNoteFragment.LOG.debug("Tutorial.StepImpl.show() - Multishot and wait");
                        // The page view is tracked only when the multishot feature is enabled and
                        // a camera is available. show does nothing else.
                        if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.MULTISHOT_CAMERA, null)
                                && ServiceLocator.features().isCameraAvailable(NewNoteFragment.this.appContext)) {
                            Tracker.trackPageView("/onboardingCameraOverlay");
                        }
                    }
                };
                break;
            default:
                break;
        }
        mLoadedTutorialSteps.put(stepId, step);
        return step;
    }

    @Override
    protected void exitNote() {
        // The unsaved note is discarded before the activity is finished.
        discardUnsavedNoteAndExit2();
        finishActivity();
    }

    /**
     * Returns at once; the draft is finished or discarded on a new thread under saveLock. If draft
     * is null at that point, nothing happens. Errors are only logged, so callers cannot observe
     * the outcome.
     */
    protected void exitDrafts2(final boolean discard) {
        LOG.debug("exitDrafts():: discard: " + discard + " " + SystemUtils.getStackTraceString(5));
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (saveLock) {
                    NoteDraft currentDraft = draft;
                    if (currentDraft == null) {
                        return;
                    }
                    try {
                        if (discard) {
                            currentDraft.requestDiscard();
                        } else {
                            currentDraft.requestDone();
                        }
                    } catch (Exception e) {
                        LOG.error("exitDrafts::draft done error" + e.toString(), e);
                    }
                }
            }
        }).start();
    }

    protected void stopSaving() {
        actionBarHelper.hideTimer();
    }

    /**
     * While voice recording is active, checks every second for an incoming call and stops the
     * recording when one is found.
     */
    protected void monitorPhoneState() {
        if (!actionDeferred) {
            LOG.debug("monitorPhoneState - mbVoiceRecording is false; aborting!");
            return;
        }
        if (mActivity == null || mbIsExited) {
            LOG.debug("monitorPhoneState - activity is gone/exited; aborting!");
            return;
        }
        // Being in a call ends editing and shows a toast. Polling stops here because nothing is
        // reposted.
        if (isInCall2()) {
            LOG.debug("monitorPhoneState - isInCall() returned true; stopping recording");
            stopAudioRecording();
            ToastUtils.showLong(R.string.cannot_record_during_call);
        } else {
            // Polls once per second by reposting the same runnable.
            mHandler.postDelayed(refreshRunnable, 1000);
        }
    }

    /**
     * Returns true when the linked flag or the account differs from the draft's. For a non-linked
     * note on the same account, it is always false, even if the notebook guids differ. For a
     * linked note with a different guid, it is false only when both notebook records exist and
     * share the same non-zero businessId.
     */
    protected boolean isNotebookChanged(MetaInfo draft) {
        if ((draft.isLinked() != linked)
                || (!getAccount().equals(draft.getAccount()))) {
            return true;
        }
        boolean resultSameBusinessNotebooks = false;
        if (linked && !TextUtils.equals(draft.getNotebookGuid(), notebookGuid)) {

            NotebookUtil.NotebookRecord notebookRecord1 = getAccount().getNotebookProvider().getNotebookInfo(draft.getNotebookGuid());
            NotebookUtil.NotebookRecord notebookRecord2 = getAccount().getNotebookProvider().getNotebookInfo(notebookGuid);
            if (notebookRecord1 != null && notebookRecord2 != null) {
                int b1 = notebookRecord1.businessId;
                int b2 = notebookRecord2.businessId;
                // Example: businessIds 7 and 7 mean the same business, so the result is false.
                // Businesses 7 and 0, or a missing record, give true.
                if (b1 != 0 && b2 != 0 && b1 == b2) {
                    resultSameBusinessNotebooks = true;
                }
            }
            // The flag meant "same business notebooks" until here; inverted, it now means
            // "notebook changed".
            resultSameBusinessNotebooks = !resultSameBusinessNotebooks;
        }

        return resultSameBusinessNotebooks;
    }

    @Override
    public void setRichTextActive(boolean active) {
        // This is a no-op unless isScanListActive is true. In both branches the editor is exited
        // after layoutId is switched.
        if (!isScanListActive()) {
            return;
        }

        if (active) {
            // While active, the menu comes from the toolbar's resource instead of the default
            // layout id.
            layoutId = toolbarController.getMenuResId();
            toolbarController.hideIfVisible();
        } else {
            layoutId = getLayoutId2();
            toolbarController.applyVisibilityState(true);
        }
        exitEditor();
    }

    protected void exitEditMode2() {
        LOG.debug("exitEditMode(): " + SystemUtils.getStackTraceString(5));
        toolbarUpdater.reset();
    }

    /**
     * Shows the native composer and its edit box and gives it focus.
     */
    protected void showEditor(boolean active) {
        // Composer state is reset before the composer is made visible. nativeComposer and editBox
        // must already be set.
        nativeComposer.resetState();
        nativeComposer.resetInkState();
        // Toolbar visibility is applied only when isScanListActive is true.
        if (isScanListActive()) {
            toolbarController.applyVisibilityState(active);
        }

        nativeComposer.setVisibility(View.VISIBLE);
        editBox.setVisibility(View.VISIBLE);

        refreshToolbar();

        nativeComposer.requestFocus();
    }

    protected boolean switchAccount(@NonNull Account2 newAccount) {
        // The callback does nothing once the fragment is detached. mIsSingle takes the first
        // value, and the method returns the negation of the second.
        android.util.Pair<Boolean, Boolean> results = ensureNoteUpToDate(newAccount, getNoteGuid(), getManipulateIntent2(), new Runnable() {
            @Override
            public void run() {
                if (!isAttachedToActivity()) {
                    return;
                }

                hideProgressDialog();
                betterShowDialog(3381);
            }
        });

        mIsSingle = results.first;

        return !results.second;
    }

    protected NoteEditor createDraftCallback() {
        return new DraftListener();
    }

    public void showMessageResource(@StringRes int messageId) {
        showError(appContext.getString(messageId));
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 newAccount) {
        // An invalidated account resumes initialization, and the launch intent is processed only
        // while attachmentsLoaded is false. Any other account change exits the note.
        if (newAccount.isInvalidated()) {
            if (!continueInitAfterLoginCheck2()) {
                return;
            }
            if (attachmentsLoaded) {
                return;
            }
            processLaunchIntent();
        } else {
            exitNote();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.debug("onActivityCreated()");
        // Falls back to the activity's intent when no intent has been recorded yet.
        if (getCurrentIntent() == null) {
            super.handleIntent(((EvernoteFragmentActivity)mActivity).getIntent());
        }

        // The guide is offered only while the preference flag is false; this method reads the flag
        // but never sets it.
        if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isWeChatShareAvailable()) {
            if (!PreferenceStore.getPreferences(Evernote.getAppContext()).getBoolean("wechat_share_guide_showed", false)) {
                showWechatShareGuide();
            }
        }
    }

    protected boolean noteModified;

    boolean layoutInitialized = false;
    private int pendingRequestCount = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches that act only on success test this flag. Some branches use data without
        // checking resultOk.
        boolean resultOk = (resultCode == Activity.RESULT_OK);
        int toastMessage = -1;
        if (requestCode == 1) {
            if (resultOk) {
                // apply new list of tags
                ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                // tagNames and the save time change only when applyTagList accepts the list. A
                // rejected list keeps the previous tags.
                if (headerView.updateTags(tags, null)) {
                    tagNames = tags;
                    updateSaveTime();
                }
            }
            // The keyboard is hidden through a posted Runnable, so it runs after this callback,
            // whatever the result code.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    KeyboardUtils.hideKeyboardInContent(mActivity);
                }
            });
        } else if (requestCode == 2) {
            if (resultOk) {
                handleReminderDatePicked2(data);
            }
            // Every early return in this method skips the toast, saveIfPending() and
            // super.onActivityResult().
            return;
        } else if (requestCode == 3) {
            String velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID");
            // pendingLoad holds the co-space id of the note, and an empty value means a personal
            // notebook. The success callbacks below keep it current by setting it to the space id
            // on a move in and to "" on a move out.
            if (TextUtils.isEmpty(spaceGuid)) {//from personal notebook
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    if (applyNotebookChange(resultCode, data)) {
                        //update notebook
                        mUseDefaultBusinessCardNotebook = false;
                        updateSaveTime();
                    }
                } else {//To co_space
                    final String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    final String nbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .updateNoteNotebook(spaceId, getNoteGuid(), nbId, new ErrorCallback() {
                                // onRetry is the success path of this request. It stores spaceId
                                // in pendingLoad, so the next move takes the from-co-space branch,
                                // and it then asks for a sync.
                                @Override
                                public void onRetry() {
                                    LOG.debug("coop_space: move note from personal notebook to co_space successful. ");
                                    spaceGuid = spaceId;
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, data.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move note to space.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.debug("coop_space: move note from personal notebook to co_space failed. ");
                                }
                            });
                }
            } else {//from co_space
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    final String targetNbId = data.getStringExtra("EXTRA_NB_GUID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .addNoteToNotebook(spaceGuid, targetNbId, getNoteGuid(), new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.info("coop_space: move notes out of co space succeed. ");
                                    Tracker.trackEvent("SPACE", "Move_Note", "Move_out_Success");
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, data.getStringExtra("EXTRA_NB_TITLE")));
                                    spaceGuid = "";
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move notes out.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes out of co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                } else {//To other co_space
                    // velviTraName is set before the request is made, because the success callback
                    // reads it for both the move and the toast.
                    velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    final String notebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    // The value is 1 when a target notebook id was returned and 0 when it is
                    // empty. It is passed through to moveNoteToSpace on success.
                    final int isMoveToOtherNB = !TextUtils.isEmpty(notebookId) ? 1 : 0;
                    String[] noteIdList = new String[]{getNoteGuid()};
                    VelviTraNoteRequest.Companion.getInstance()
                            .moveNotesToNotebook(spaceGuid, noteIdList, notebookId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    // Runs only after the server accepted the move within the same
                                    // co-space.
                                    NewNoteFragment.this.headerView.moveNoteToSpace(getAccount(), notebookId, velviTraName, velviTraNotebookGuid, velviTraNotebookName, isMoveToOtherNB);
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, velviTraName));
                                    Tracker.trackEvent("SPACE", "Move_Note", "Internal_Move_Success");
                                    LOG.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes among notebooks at the same co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                }
            }
            return;
        } else if (requestCode == 102) {
            PromoPrefs.markShown(appContext, "fd_new_photo");
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_SNAPSHOT::resultCode=" + resultCode);
            refreshToolbar();
            Uri uri = null;

            // try getting the uri returned from the intent, if any
            if (data != null) {
                uri = data.getData();
                LOG.info("onActivityResult()initial::uri" + uri + " mResultUri=" + resultUri);
            }

            // if intent didn't result in uri, query content provider
            if (uri == null) {
                Cursor cursor = null;
                try {
                    // The rows are sorted by _ID and then DATE_TAKEN, both descending, so the
                    // first row is the most recently inserted image. Only those two columns are
                    // read, at index 0 and 1.
                    cursor = Evernote.getAppContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_TAKEN}, null,
                            null, MediaStore.Images.Media._ID + " DESC , " +
                            MediaStore.Images.Media.DATE_TAKEN + " DESC");
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        long id = cursor.getLong(0);
                        long date = cursor.getLong(1);
                        // Only photos taken within the last 10 seconds count as the new snapshot.
                        // For example, with the clock at 50,000 ms, timeRange is 40,000, so a row
                        // dated 39,999 is ignored.
                        long timeRange = System.currentTimeMillis() - 1000 * 10;
                        LOG.info("lastPicId=" + id + " lastPicDateTaken=" + date + " mLastPicId=" + lastPicId
                                + " mLastPicDateTaken=" + lastPicDateTaken + " timeRange=" + timeRange);

                        // The newest media row is taken only when both its id and its date are
                        // above the recorded baseline and it is recent. This keeps an older
                        // gallery image from being attached when the camera gave no uri.
                        if (lastPicId < id && lastPicDateTaken < date && date >= timeRange) {
                            uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                            LOG.info("uri found from media provider::" + uri);
                        }
                        // The baseline is reset after any row is read, whether or not it matched.
                        // A later check then compares only against 0 and the 10-second window.
                        lastPicId = 0;
                        lastPicDateTaken = 0;
                    }
                } catch (Exception e) {
                    // Ignore
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            // check if we can rely on resultUri
            long fileLength = -1;
            // Fallback order: the intent uri, then the media provider row, then resultUri. If the
            // first candidate's quota check gives 0 or less, resultUri replaces it.
            if (uri == null) {
                uri = resultUri;
                LOG.debug("we have no option but our internal file.");
            } else {
                LOG.info("uri was passed::checking if we can rely on our file");
                fileLength = FileUtils2.checkQuotaForUpload(appContext,
                        getAccount().getAccountInfo(), uri, getElapsedTime(), isLinked());

                if (fileLength <= 0) {
                    uri = resultUri;
                }
            }

            // This runs when uri came straight from resultUri (fileLength is still -1) or when the
            // first candidate was rejected. The quota is then checked again on the fallback uri.
            if (fileLength <= 0) {
                fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), uri, getElapsedTime(), isLinked());
            }

            // The result of checkQuotaForUpload picks the branch. 0 shows a toast, -1 goes to the
            // paywall, -2 ends silently, and any other value must pass isWithinSizeLimit before
            // attaching.
            if (fileLength == 0) {
                LOG.debug("fileLength = 0, can't add picture.");
                toastMessage = R.string.camera_photo_not_added;
            } else if (fileLength == -1) {
                enforcePaywall(uri);
                return;
            } else if (fileLength == -2) {
                return;
            } else if (!isWithinSizeLimit(fileLength)) {
                betterShowDialog(3416);
                return;
            } else {
                LOG.info("onActivityResult()::after uri" + uri + " mResultUri=" + resultUri);
                // resultUri is cleared only once the image is about to be queued. The zero-length
                // toast path leaves it set.
                resultUri = null;

                // The attachment size is added before the attachment is queued, using the same
                // fileLength that passed the quota check.
                addNoteAttachmentSize2("image/jpeg", fileLength);
                queueAttachment(uri, 1, uri.getLastPathSegment(),
                        "image/jpeg", fileLength);
            }

        } else if (requestCode == 107) {
            refreshToolbar();
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_MARKUP::resultCode=" + resultCode + " mResultUri=" + resultUri);
            Uri uri = resultUri;

            // resultUri is copied into uri and then cleared in both branches, so a markup result
            // is used at most once.
            if (!resultOk) {
                resultUri = null;
                toastMessage = R.string.note_attachment_add_failed;
            } else {
                PromoPrefs.markShown(appContext, "fd_new_daltetro");
                resultUri = null;
                long fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(),
                        uri, getElapsedTime(), isLinked());
                if (fileLength == 0) {
                    toastMessage = R.string.note_attachment_add_failed;
                } else if (fileLength == -1) {
                    enforcePaywall(uri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else if (!isWithinSizeLimit(fileLength)) {
                    betterShowDialog(3416);
                    return;
                } else {
                    addNoteAttachmentSize2("image/jpeg", fileLength);
                    queueAttachment(uri, 8,
                            "New Markup", "image/jpeg", fileLength);
                }
            }
        } else if (requestCode == 108) {
            LOG.info("onActivityResult()::REQUEST_CODE_MARKUP::resultCode=" + resultCode + " mResultUri=" + resultUri);
            if (!resultOk) {
                resultUri = null;
                draftResource = null;
                toastMessage = R.string.note_content_not_added;
            } else {
                // parsed stays true when there is no RESOURCE extra or it is null.
                // replaceAttachmentWhenReady() still runs then, with draftResource left as it was.
                boolean parsed = true;
                String resource;
                if(data != null && data.hasExtra("RESOURCE")) {
                    resource = data.getStringExtra("RESOURCE");
                    if (resource != null) {
                        try {
                            JSONObject draftResourceJson = new JSONObject(resource);
                            draftResource = new DraftResource(draftResourceJson);
                            // A resource without a uri is thrown into the same catch block as a
                            // JSON error. It is reported, draftResource and resultUri are cleared,
                            // and the replace step is skipped.
                            if (draftResource.getUri() == null) {
                                throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                            }
                        } catch (Exception e) {
                            LOG.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                            SystemUtils.reportException(new AppException(e));
                            resultUri = null;
                            draftResource = null;
                            toastMessage = R.string.operation_failed_toast;
                            parsed = false;
                        }
                    }
                }
                if (parsed) {
                    // "Keep the original picture": the marked picture is added beside it, as an edited copy is
                    attachmentDuplicate = data != null && data.getBooleanExtra("IS_KEEP_ORIGINAL_IMAGE", false);
                    replaceAttachmentWhenReady();
                }
            }
        } else if (requestCode == 109) {
            PromoPrefs.markShown(appContext, "fd_video_capture");
            LOG.info("onActivityResult()::REQUEST_CODE_NEW_VIDEO::resultCode=" + resultCode);
            if (resultOk) {
                Uri uri = null;

                // get uri
                if (data != null) {
                    uri = data.getData();
                    LOG.info("onActivityResult()initial::uri" + uri + " mResultUri=" + resultUri);
                }

                // When the intent has no uri, the video comes from resultUri.
                if (uri == null) {
                    uri = resultUri;
                } else {
                    LOG.info("uri was passed::checking if we can rely on our file");
                    long fileLength = FileUtils2.checkQuotaForUpload(appContext,
                            getAccount().getAccountInfo(), resultUri, getElapsedTime(), isLinked());
                    // If resultUri reports zero length, resultUri is pointed at the intent's uri.
                    if (fileLength == 0) {
                        resultUri = uri;
                    }
                }

                LOG.info("onActivityResult()::after uri" + uri + " mResultUri=" + resultUri);

                // check quota
                long fileLength = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(),
                        uri, getElapsedTime(), isLinked());
                // The same quota codes as the image path: 0 shows a toast, -1 goes to the paywall,
                // -2 ends silently. resultUri is cleared only on the attach path.
                if (fileLength == 0) {
                    toastMessage = R.string.video_attachment_not_added;
                } else if (fileLength == -1) {
                    enforcePaywall(uri);
                    return;
                } else if (fileLength == -2) {
                    return;
                } else {
                    resultUri = null;
                    addNoteAttachmentSize2("video/mp4", fileLength);
                    queueAttachment(uri, 3, null, "video/mp4", fileLength);
                }
            } else {
                toastMessage = R.string.note_attachment_add_failed;
            }
        } else if (requestCode == 116) {
            String velviTraId = data.getStringExtra("EXTRA_CO_SPACE_ID");
            if (TextUtils.isEmpty(spaceGuid)) {//from personal notebook
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    onNotebookChanged(resultCode, data);
                } else {//To co_space
                    final String spaceId = data.getStringExtra("EXTRA_CO_SPACE_ID");
                    final String nbId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .updateNoteNotebook(spaceId, getNoteGuid(), nbId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.debug("coop_space: move note from personal notebook to co_space successful. ");
                                    spaceGuid = spaceId;
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, data.getStringExtra("EXTRA_CO_SPACE_NAME")));
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move note to space.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.debug("coop_space: move note from personal notebook to co_space failed. ");
                                }
                            });
                }
            } else {//from co_space
                if (TextUtils.isEmpty(velviTraId)) {//To personal notebook
                    final String targetNbId = data.getStringExtra("EXTRA_NB_GUID");
                    VelviTraNoteRequest.Companion.getInstance()
                            .addNoteToNotebook(spaceGuid, targetNbId, getNoteGuid(), new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    LOG.info("coop_space: move notes out of co space succeed. ");
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, data.getStringExtra("EXTRA_NB_TITLE")));
                                    spaceGuid = "";
                                    SyncService.SyncOptions options = new SyncService.SyncOptions();
                                    SyncService.requestSync(options, "From move notes out.");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes out of co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                } else {//To other co_space
                    velviTraName = data.getStringExtra("EXTRA_CO_SPACE_NAME");
                    final String notebookId = data.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
                    final int isMoveToOtherNB = !TextUtils.isEmpty(notebookId) ? 1 : 0;
                    String[] noteIdList = new String[]{getNoteGuid()};
                    VelviTraNoteRequest.Companion.getInstance()
                            .moveNotesToNotebook(spaceGuid, noteIdList, notebookId, new ErrorCallback() {
                                @Override
                                public void onRetry() {
                                    NewNoteFragment.this.headerView.moveNoteToSpace(getAccount(), notebookId, velviTraName, velviTraNotebookGuid, velviTraNotebookName, isMoveToOtherNB);
                                    ToastUtils.showLongText(getString(R.string.space_note_moved_to, velviTraName));
                                    LOG.info("coop_space: move notes among notebooks at the same co space succeed. ");
                                }

                                @Override
                                public void onError(ApiErrorHandler.ApiException exception) {
                                    ErrorToaster.showErrorToast(exception.getCode());
                                    LOG.info("coop_space: move notes among notebooks at the same co space failed. " + exception.getMessage() + "  code : " + exception.getCode());
                                }
                            });
                }
            }
        } else if (requestCode == 110) {
            LOG.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);

            // The "satisfied" event is logged only while the camera timestamp is still unset. The
            // timestamp is then set on every run, so later runs skip the log.
            if (PrefKeys.hvaCardsEnabled.getValue()) {
                PrefKeys.TimestampPref cameraLastUsed = PrefKeys.hvaCameraLastUsedTimestamp;
                if (!cameraLastUsed.exists()) {
                    boolean isSatisfiedForCameraHVACard = HvaCards.isCardSeriesActive();
                    if (isSatisfiedForCameraHVACard) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                }
                cameraLastUsed.markNow();
            }

            handleMultishotResult(getAccount(), data, resultCode, true);
            return;
        } else if (requestCode == 111) {
            LOG.info("onActivityResult()::REQUEST_CODE_MULTI_SNAPSHOT::resultCode=" + resultCode);

            if (PrefKeys.hvaCardsEnabled.getValue()) {
                PrefKeys.TimestampPref cameraLastUsed = PrefKeys.hvaCameraLastUsedTimestamp;
                if (!cameraLastUsed.exists()) {
                    boolean isSatisfiedForCameraHVACard = HvaCards.isCardSeriesActive();
                    if (isSatisfiedForCameraHVACard) {
                        HvaCards.logEvent("camera", "satisfied");
                    }
                }
                cameraLastUsed.markNow();
            }

            handleMultishotResult(getAccount(), data, resultCode, true);
            return;
        } else if (requestCode == 117) {
            // isLoaded is reset and the menu rebuilt before the editor takes focus, whatever the
            // result. A missing ATTACHMENT_TYPE_EXTRA passes -1 to AttachType.of.
            isLoaded = false;
            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
            focusEditor();
            if (resultOk) {
                NoteAttachmentDialog.AttachType attachType =
                        NoteAttachmentDialog.AttachType.of(data.getIntExtra("ATTACHMENT_TYPE_EXTRA", -1));
                onAttachOptionSelected(attachType);
            }
        } else if (requestCode == 103) {
            LOG.info("****** onActivityResult()::REQUEST_CODE_ATTACH::resultCode=" + resultCode);

            refreshToolbar();

            if (resultOk && data != null) {
                addAttachmentsFromIntent(data);
            } else {
                toastMessage = R.string.note_attachment_add_failed;
            }
        } else if (requestCode == 122) {
            refreshToolbar();

            if (resultOk && data != null) {
                addCheckedImages(data);
            } else {
                toastMessage = R.string.note_attachment_add_failed;
            }
        } else if (requestCode == 8290) {
            if (resultOk && data != null) {
                PermissionExplanationActivity.Explanation explanation = (PermissionExplanationActivity.Explanation) data
                        .getSerializableExtra("EXTRA_EXPLANATION");
                if (explanation != null) {
                    switch (explanation) {
                        // A denied and a granted camera explanation both lead to openCamera().
                        case CAMERA_DENIED:
                        case CAMERA: {
                            openCamera();
                            break;
                        }
                        case STORAGE_REQUIRED_DENIED:
                        case STORAGE_ATTACHMENT: {
                            // A stored intent takes priority over opening the picker. With neither
                            // pending, nothing happens.
                            if (pendingIntent2 != null) {
                                addAttachmentsFromIntent(pendingIntent2);
                            } else if (hasPendingAttachment) {
                                replaceAttachmentWhenReady();
                            }
                            break;
                        }
                        case LOCATION_CALENDAR_NEW_NOTE:
                            // isLocationRequested is cleared before askForAllPermissions(null) is
                            // called.
                            isLocationRequested = false;
                            askForAllPermissions(null);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else if (requestCode == 6666) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A missing extra defaults to 0 and shows the account info. Only the value 2 shows
                // the banner.
                switch (data.getIntExtra("EXTRA_CODE_SHOW_DEFAULT_DIALOG", 0)) {
                    case 2:
                        EvernoteBanner.show((EvernoteFragmentActivity)mActivity, this, paymentInfo);
                        break;
                    default:
                        showQuotaOrBanner(getAccount().getAccountInfo());
                        break;
                }
            }
        } else if (requestCode == 114) {
            // The result of handleAttachmentResult goes through the same toast check below.
            toastMessage = handleAttachmentResult(resultOk, data);
        }

        // -1 means no toast was chosen by any branch.
        if (toastMessage != -1) {
            ToastUtils.show(toastMessage, Toast.LENGTH_SHORT);
        }

        // Pending edits are saved before the superclass handles the result.
        saveIfPending();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The editor is left on every configuration change, before the toolbar layout is
        // refreshed.
        exitEditor();

        // The toolbar controller may not exist yet, so it is checked for null.
        if (null != toolbarController) {
            toolbarController.refreshLayout();
        }
        setNavigationDescription(getToolbar());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tracker.trackEvent("ui_element", "show_scantext_detail", "");
    }

    private boolean initialized;
    protected long startTime;
    protected NewNoteFragment<TextComposer>.AttachOptionsAdapter mAttachOptionsDialogAdapter;
    private int pendingAction;
    private String errorMessage;
    boolean titleTutorialShown;
    protected int cursorOffset;

    /**
     * Builds the dialog for a numeric id. Returns null when the host activity is finishing or this
     * fragment is detached, so callers must accept null. Ids not handled here go to the
     * superclass.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        // Checked before the switch because every dialog below uses mActivity as its context or
        // casts it.
        if (((EvernoteFragmentActivity) mActivity).isFinishing() || !isAttachedToActivity()) {
            LOG.warn("onCreateDialog()::activity exited");
            return null;
        }

        switch (id) {

            // Discard confirmation. The message text and the toast both depend on canSave.
            case 3384:
                return new ENAlertDialogBuilder(mActivity)
                        .setMessage(canSave ? R.string.discard_note_changes_message : R.string.discard_note_cannot_save_message)
                        .setTitle(R.string.discard_note_title)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // When exitPending is set it wins over everything below: the flag
                                // is cleared and only the edit box is hidden. The search
                                // navigation, the toast, the tracking event and exitNote are all
                                // skipped.
                                if (exitPending) {
                                    exitPending = false;
                                    hideEditBox2();
                                    return;
                                }

                                if (canShowMenu) {
                                    Intent intent = new Intent();
                                    // CLEAR_TOP brings an existing SearchActivity forward and
                                    // finishes the activities above it instead of stacking a new
                                    // copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.setClass(appContext, SearchActivity.class);
                                    startActivity(intent);
                                }

                                new ToastUtils.ToastBuilder(canSave ? R.string.changes_discarded_toast : R.string.note_discarded_toast, 0)
                                        .untracked()
                                        .show();
                                Tracker.trackEvent("internal_android_click",
                                        "NewNoteFragment",
                                        "discard_conf_ok",
                                        0L);

                                // exitNote runs last, after navigation, the toast and tracking
                                // have been started.
                                exitNote();
                            }
                        }).setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Tracker.trackEvent("internal_android_click",
                                        "NewNoteFragment",
                                        "discard_conf_cancel",
                                        0L);
                                dialog.dismiss();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Tracker
                                        .trackEvent("internal_android_click", "NewNoteFragment", "discard_conf_back", 0L);
                            }
                        }).create();

            case 3416:
                return DialogHelper.createPaddedAlertDialogBuilder(mActivity)
                        .setMessage(
                                ((EvernoteFragmentActivity) mActivity).getString(R.string.note_too_large_message))
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int button) {
                                // The removal is guarded because it goes through the host
                                // activity, which may already be detached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3416);
                                }
                            }
                        })
                        .setCancelable(true)
                        .create();

            case 3418:
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.note_unavailable_dialog_title)
                        .setMessage(
                                ((EvernoteFragmentActivity) mActivity).getString(R.string.note_low_storage_message))
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int button) {
                                // The dialog is not cancelable, so Back cannot bypass exitNote.
                                // The button always exits the note, even when removal is skipped
                                // because the fragment is detached.
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3418);
                                }
                                exitNote();
                            }
                        })
                        .setCancelable(false).create();

            case 3410: {
                // decryptionRequest must be set before this id is shown; its hint is read
                // directly.
                AlertDialog ad = buildNoteTitleDialog(decryptionRequest.hint);
                Window window = ad.getWindow();
                // The keyboard is forced visible so the password can be typed as soon as the
                // dialog opens.
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                return ad;
            }

            case 311:
                return createBusyDialog();

            case 3388:
                return new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.discard_changes_dialog_message)
                        .setTitle(R.string.discard_changes_dialog_title)
                        .setPositiveButton(R.string.discard_changes_keep_editing_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // The positive button and Back both clear isLoaded and return
                                // focus to the editor.
                                isLoaded = false;
                                focusEditor();
                            }
                        })
                        .setNegativeButton(R.string.discard_changes_discard_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // audioStopPending is set before cancelEditing and exitEditor run.
                                // mOnDiscardAction is run with no null check, so it must be
                                // assigned before this dialog is shown.
                                audioStopPending = true;
                                stopAudioRecording();
                                exitEditor();
                                mOnDiscardAction.run();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isLoaded = false;
                                focusEditor();
                            }
                        }).create();

            case 3387:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(canSave ? R.string.sd_card_warning_can_save_title : R.string.note_save_failed)
                        .setMessage(errorMessage)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The button and Back both go through onErrorDialogClosed, so
                                // every way out runs the same close logic.
                                handleErrorClose();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                handleErrorClose();
                            }
                        }).create();

            case 3385: {

                // The adapter is reused across showings and cleared first, so items from an
                // earlier attachment are never carried into this menu.
                if (mAttachOptionsDialogAdapter == null) {
                    mAttachOptionsDialogAdapter = new AttachOptionsAdapter();
                } else {
                    mAttachOptionsDialogAdapter.clearItems();
                }

                // attachmentDuplicate is reset every time this menu is built.
                attachmentDuplicate = false;

                // attachment must be non-null here; it is read without a check.
                boolean attachmentIsImage = attachment.isImage();
                // A PDF is recognised by "pdf" anywhere in the MIME type, and only when the type
                // is non-null.
                boolean attachmentIsPdf = (attachment.mime != null)
                        && attachment.mime.contains("pdf");
                boolean attachmentIsSketch = attachment.inkSignature != null;

                // The OCR item is offered only for images, and only when the current account's
                // info enables OCR.
                if (attachmentIsImage
                        && ServiceLocator.accountManager().getCurrentAccount().getAccountInfo()
                        .isOcrEnabled()) {

                    mAttachOptionsDialogAdapter.itemIds.add(com.evernote.android.multishotcamera.R.string.ocr_extract_text);
                }

                // In read-only view, images that are not sketches get this item only if they are
                // JPEG or PNG.
                if (attachmentIsImage && !attachmentIsSketch && isReadOnlyView()) {
                    if (MimeResolver.isJpegOrPng(attachment.mime)) {
                        mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_annotate_image);
                    }
                }

                if (attachmentIsPdf && isReadOnlyView()) {
                    mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_mark_up_pdf);
                }

                // Audio and video get one item. Anything else except a sketch gets a different
                // item, and a sketch gets neither of the two.
                if (attachment.mime.startsWith("audio/") || attachment.mime.startsWith("video/")) {
                    mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_play);
                } else if (!attachmentIsSketch) {
                    mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_open);
                }
                if (this instanceof CeNoteFragment) {
                    mAttachOptionsDialogAdapter.itemIds.add(R.string.ab_copy);
                }

                // The edit-related items below appear only in read-only view. Images that are not
                // sketches get none of them.
                if (isReadOnlyView()) {
                    if (attachmentIsSketch) {
                        mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_edit_sketch);
                    } else if (!attachmentIsImage) {
                        // check if another app can edit this attachment
                        Intent it = new Intent(Intent.ACTION_EDIT);
                        it.setDataAndType(attachment.getUri(), attachment.mime);
                        if (ActivityTracker.queryActivities(it).size() > 0) {
                            mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_edit);
                            mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_edit_copy);
                        }
                    }

                    // Every attachment gets this item in read-only view.
                    mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_option_remove);
                }

                // Always the last item, in every mode.
                mAttachOptionsDialogAdapter.itemIds.add(R.string.attachment_download);

                // For example, fileName "a.pdf" with metaInfo "x" gives the title "a.pdf (x)".
                // Without metaInfo the title is just the file name.
                String title = attachment.metaInfo == null ? attachment.fileName : (attachment.fileName + " ("
                        + attachment.metaInfo + ")");

                return DialogHelper.createENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(mAttachOptionsDialogAdapter, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Action errors are logged rather than thrown, so
                                // betterRemoveDialog below still runs after a failed action.
                                try {
                                    mAttachOptionsDialogAdapter.handleAction(which);
                                } catch (Exception e) {
                                    LOG.error("mAttachOptionsDialogAdapter", e);
                                }
                                // The dialog is removed on both the click path and the cancel
                                // path.
                                betterRemoveDialog(3385);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3385);
                            }
                        })
                        .create();
            }

            case 3396: {
                String badAttachmentery = cachedTitle;
                // Falls back to a fixed string when cachedTitle is null or empty.
                if (TextUtils.isEmpty(badAttachmentery)) {
                    badAttachmentery = appContext.getString(R.string.attachment_error_default_title);
                }
                return new AlertDialog.Builder(mActivity)
                        .setMessage(badAttachmentery)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            case 3411: {
                final ENAlertDialogBuilder builder = new ENAlertDialogBuilder(mActivity);
                // The message depends on the type of composerView: table, horizontal rule, sketch
                // resource, resource type 4, or the default otherwise.
                int messageId = R.string.delete_attachment_message;
                if (composerView instanceof TableViewGroup) {
                    messageId = R.string.delete_table_message;
                } else if (composerView instanceof HorizontalRuleViewGroup) {
                    messageId = R.string.delete_horizontal_rule_message;
                } else if (composerView instanceof ResourceViewGroup) {
                    Attachment attachment = ((ResourceViewGroup) composerView).attachment;
                    // An attachment with sketchData wins over the resource-type check.
                    if (attachment != null && attachment.inkSignature != null) {
                        messageId = R.string.delete_ink_message;
                    } else if (attachment != null && attachment.getAttachmentType() == 4) {
                        messageId = R.string.delete_audio_message;
                    }
                }
                builder.setMessage(messageId);
                builder.setPositiveButton(
                        ((EvernoteFragmentActivity) mActivity).getString(R.string.common_ok_button),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Animated transitions are on only while the view is removed and
                                // the dialog cleared, then switched off again.
                                composer.setAnimatingTransitions(true);
                                if (composerView != null) {
                                    removeRichViewGroup2(composerView);
                                    composerView = null;
                                }
                                betterRemoveDialog(3411);
                                composer.setAnimatingTransitions(false);
                            }
                        });
                builder.setNegativeButton(
                        ((EvernoteFragmentActivity) mActivity).getString(R.string.dialog_cancel_label),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel collapses the view instead of removing it. Clearing
                                // composerView keeps a later dialog from acting on this view.
                                if (composerView != null) {
                                    // on cancel, don't remove the view
                                    composerView.setExpanded(false);
                                    composerView = null;
                                }
                                betterRemoveDialog(3411);
                            }
                        });
                // If the user hits 'Back' instead of Positive/Negative, same
                // behavior as Negative;
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (composerView != null) {
                            composerView.setExpanded(false);
                            composerView = null;
                        }
                        betterRemoveDialog(3411);
                    }

                });

                // This runs while the dialog is being built, before it is shown. The view is
                // expanded and scrolled into sight so the content named in the message is visible
                // behind the dialog.
                if (null != composerView) {
                    composerView.setExpanded(true);
                    // make sure the user can see the content that cannot be saved
                    if (null != scrollView) {
                        Rect currentVisibleRect = new Rect();
                        scrollView.getHitRect(currentVisibleRect);
                        // if the composerView is not totally shown
                        if (!composerView.getRootView().getLocalVisibleRect(currentVisibleRect)
                                || currentVisibleRect.height() < composerView.getRootView()
                                .getHeight()) {
                            // Scrolls vertically to the top of the root view; x stays 0.
                            int scrollToY = composerView.getRootView().getTop();
                            scrollView.smoothScrollTo(0, scrollToY);
                        }
                    }
                }
                return builder.create();
            }

            case 3412:
                // Tutorial dialogs are passed through setCurrentDialog before being returned.
                return setCurrentDialog(createTourDialog());

            case 3393:
                return setCurrentDialog(createComposerTutorial());

            case 3390:
                return setCurrentDialog(createTitleTutorial());

            case 3401:
                return setCurrentDialog(createNotebookTutorial());

            case 3406:
                return setCurrentDialog(showCreateTodoListTutorialDialog());

            case 3405:
                return setCurrentDialog(showCreateListForTomorrowDialog());

            case 3404:
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.replace_attachment_dialog_title)
                        .setMessage(R.string.replace_attachment_dialog_message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.save_action_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This runs before the pending intent and the permission flag are
                                // cleared.
                                replaceAttachmentWhenReady();
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() also fires the cancel listener set below, so the
                                // negative button clears isAwaitingReplace as well. The positive
                                // button leaves isAwaitingReplace as it is.
                                dialog.cancel();
                                //don't bother parsing anymore
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isAwaitingReplace = false;
                                awaitingStoragePermission = false;
                                attachmentIntent = null;
                            }
                        })
                        .create();

            case 3407: {
                SpotlightDialog tutorialDialog = new SpotlightDialog(mActivity, this);
                tutorialDialog.setStyle(SpotlightDialog.Style.standard());
                // Prepared before the spotlight is attached to the title view.
                prepareTitleTutorial();
                SpotlightView.SpotlightTarget spotlight = new RectSpotlightView.RectTarget(mActivity,
                        headerView.getTitleView(), headerView.getTitleView().getId());
                tutorialDialog.setClickAnywhereToDismiss(true);
                tutorialDialog.attachSpotlight(spotlight);
                tutorialDialog.setCancelable(true);
                tutorialDialog.setTitle(R.string.tutorial_note_title_title);
                tutorialDialog.setMessage(R.string.tutorial_note_title_message);
                tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Every way of dismissing marks the title tutorial as shown and removes
                        // the dialog.
                        titleTutorialShown = true;
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3407);
                    }
                });
                return setCurrentDialog(tutorialDialog);
            }

            case 3409:
                if (!getAccount().isInvalidated()) {
                    ((EvernoteFragmentActivity) mActivity).finish();
                }
                // The dialog is not cancelable: the negative button removes it and finishes the
                // activity, and the positive button only removes it. Neither does anything once
                // the fragment is detached.
                return new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.account_unavailable_title)
                        .setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.account_unavailable_message))
                        .setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                    finishActivity();
                                }
                            }
                        })
                        .setPositiveButton(R.string.account_unavailable_continue_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (isAttachedToActivity()) {
                                    betterRemoveDialog(3409);
                                }
                            }
                        })
                        .setCancelable(false)
                        .create();

            case 3435: {
                NameValueGroup helper = composerHelper;
                // With no composerHelper there is nothing to list, so no dialog is built.
                if (helper == null) {
                    return null;
                }
                final ClipMenuAdapter richLinkAdapter = new ClipMenuAdapter(helper);
                if (!helper.entries.isEmpty()) {
                    // Existing values are inserted at index 0, ahead of any items the adapter
                    // already holds.
                    richLinkAdapter.items.addAll(0, helper.entries);
                }
                // Falls back to a fixed title when the helper's name is null or empty.
                String title = TextUtils.isEmpty(helper.name)
                        ? ((EvernoteFragmentActivity) mActivity).getString(R.string.rich_link_menu_default_title) : helper.name;
                return DialogHelper.createENAlertDialogBuilder(mActivity)
                        .setTitle(title)
                        .setAdapter(richLinkAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    richLinkAdapter.performAction(which);
                                } catch (Exception e) {
                                    LOG.error("RichLinkOptionsDialogAdapter", e);
                                }
                                betterRemoveDialog(3435);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(3435);
                            }
                        })
                        .create();
            }

            case 3436: {
                DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The switch id is captured here, so both listeners remove this same
                        // dialog and then exit the note.
                        betterRemoveDialog(id);
                        exitNote();
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        betterRemoveDialog(id);
                        exitNote();
                    }
                };
                // The variant depends on whether OFFLINE_NOTEBOOK is available for the account.
                // The first has a single button, and the second also offers the upgrade screen.
                if (ServiceLocator.features()
                        .isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, getAccount())) {
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.note_not_available_offline_title)
                            .setMessage(R.string.note_not_available_offline_message)
                            .setOnCancelListener(cancelListener)
                            .setPositiveButton(R.string.dialog_button_got_it, dismissListener)
                            .create();
                }
                return new ENAlertDialogBuilder(mActivity)
                        .setTitle(R.string.offline_notebooks_upsell_title)
                        .setMessage(R.string.offline_notebooks_upsell_message)
                        .setPositiveButton(R.string.upgrade_account_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The upgrade activity is started before the note exits, so
                                // opening it still leaves the note.
                                Intent upgradeIntent = NewTierCarouselActivity.newIntent(getAccount(),
                                        mActivity, true, ServiceLevel.PLUS, "stub");
                                NewTierCarouselActivity.putHighlightedFeature(upgradeIntent, "OFFLINE");
                                ((EvernoteFragmentActivity) mActivity).startActivity(upgradeIntent);
                                betterRemoveDialog(id);
                                exitNote();
                            }
                        })
                        .setOnCancelListener(cancelListener)
                        .setNegativeButton(R.string.offline_upsell_later_button, dismissListener)
                        .create();
            }

            case 3437: {
                SpotlightDialog tutorialDialog = new SpotlightDialog(mActivity, this, true);
                tutorialDialog.setStyle(SpotlightDialog.Style.standard());
                SpotlightView.SpotlightTarget spotlight = new RectSpotlightView.RectTarget(mActivity, R.id.new_note_spotlight_target);
                tutorialDialog.setClickAnywhereToDismiss(true);
                tutorialDialog.attachSpotlight(spotlight);
                tutorialDialog.setCancelable(true);
                tutorialDialog.setTitle(null);
                tutorialDialog.setMessage(R.string.attach_file_tutorial_message);
                tutorialDialog.setMessageIcon(R.drawable.google_drive_32);
                tutorialDialog.setCompactLayout();
                tutorialDialog.setTextGravity(17);
                tutorialDialog.setImageGravity(19);
                // Dismissal removes the dialog through the activity, so the next request builds it
                // again here.
                tutorialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ((EvernoteFragmentActivity) mActivity).betterRemoveDialog(3437);
                    }
                });
                return setCurrentDialog(tutorialDialog);
            }

            default:
                break;
        }

        // Ids not handled above are delegated to the superclass.
        return super.onCreateDialog(id);
    }

    protected RichTextComposer.StateListener composerStateListener;
    protected EditorSession editorSession;
    protected boolean bodyChanged;
    protected boolean pendingReload;
    // The type of the attachment openUri last tried to open.
    protected String mimeType;
    private int pendingDialogId = -1;
    protected int lastCursorPosition = -1;
    protected boolean resumedOnce = false;
    private int attachmentCount = 0;
    private boolean permissionPending = false;
    KeyboardUtils.KeyboardListener keyboardListener = null;
    private int lastRequestCode = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
        if (intent != null) {
            dialogTitle = intent.getStringExtra("EXTRA_DIALOG_TITLE_ON_SUCCESS");
            dialogMessage = intent.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");
            autoSaveEnabled = intent.getBooleanExtra("EXTRA_DIALOG_REQUIRES_IMAGE", autoSaveEnabled);
            mSaveGuidOnSuccess = intent.getStringExtra("EXTRA_SAVE_GUID_ON_SUCCESS");
            // A value from the saved instance state overrides the intent extra, but it is only
            // read when the activity has an intent.
            if (savedInstanceState != null && savedInstanceState.containsKey("SI_SAVE_GUID_ON_SUCCESS")) {
                mSaveGuidOnSuccess = savedInstanceState.getString("SI_SAVE_GUID_ON_SUCCESS");
            }
        }
        if (contentView != null) {
            // This is removed again in onDestroyView.
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
        preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                // The preference callback is posted to mHandler, so the exit check and reload run
                // on the handler's thread. Nothing happens if mbIsExited is set by the time it
                // runs.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        // reload the note when the watched preference changes
                        if (PrefKeys.DriveSupport.getKey().equals(key)) {
                            if (getNoteGuid2() != null) {
                                // The reload happens only when a note guid exists, isFinishing is
                                // set, and there are no unsaved edits.
                                if (isFinishing && !hasUnsavedEdits2()) {
                                    loadNewNote2(mIntent, getNoteGuid2());
                                }
                            }
                        }
                    }
                });
            }
        };
        // This is paired with the unregister in onDestroyView, which also clears the field so it
        // is not unregistered twice.
        PreferenceStore.getDefaultPreferences().registerOnSharedPreferenceChangeListener(preferenceListener);

        initComposer();

        return contentView;
    }

    @Override
    public void onDestroy() {
        LOG.debug("onDestroy()");

        // The whole teardown, including super.onDestroy(), runs while holding lock.
        synchronized (lock) {
            // A pending message 210 is a scheduled deferred save. It is removed and replaced by an
            // immediate save so the edits are not lost when the fragment dies.
            if (mHandler.hasMessages(210)) {
                mHandler.removeMessages(210);
                LOG.debug("Getting killed while a deferred save is scheduled: emergency save");
                saveIntermediate2(false, true, null);
            }

            if (getContext() != null && ScreenLayout.INSTANCE.isTabletLayout(getContext())) {
                saveAndContinue2(false);
            }

            if (headerView != null) {
                headerView.clearDataSource();
            }

            releaseResources();

            if (uriTask != null) {
                uriTask.cancel(true);
                uriTask = null;
            }

            try {
                if (decryptTask != null) {
                    decryptTask.cancel(true);
                    decryptTask = null;
                }
            } catch (Throwable throwable) {
                LOG.error("", throwable);
            }

            // A CeWebView is skipped by this teardown; other web views are stopped, detached from
            // their client and destroyed.
            if (webView != null && !(webView instanceof CeWebView)) {
                webView.stopLoading();
                webView.clearView();
                webView.setWebViewClient(null);
                webView.destroy();
            }
            if (locationManager != null) {
                this.disableLocationReceiver2();
            }
            hideProgressDialog();

            exitDrafts2(true);

            try {
                if (NoteLocking.ENABLED && hasPendingAttachments()) {
                    LOG.debug("lock:onDestroy()");
                    // When editorDirty is set, the lock is left alone. The lock is only pushed and
                    // released here when there are no unsaved edits and the lock manager still
                    // reports the note as locked.
                    if (editorDirty) {
                        LOG.debug("lock:activity destroyed due to background");
                    }
                    else if (!hasUnsavedEdits2()) {
                        LOG.debug("lock:OnDestroy update and release lock");
                        final SyvoTroManager syvoTroManager = getAccount().getLinkedNotebookHelper();
                        if (syvoTroManager.isLocked(getNoteGuid2())) {
                            // lock and update
                            syvoTroManager.consumeUsn(getNoteGuid2());
                            syvoTroManager.pushServerNote(getNoteGuid2(), linked, businessNote, true, notebookGuid,
                                notebookRestrictions);
                        }
                    }
                    else {
                        LOG.debug("lock:onDestroy note changed sync would release lock");
                    }
                }
            } catch (Throwable e) {
                LOG.error(e, e);
            }
            super.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        final View contentView = getView();
        if (contentView != null) {
            ViewUtils.removeGlobalLayoutListenerFrom(contentView.getViewTreeObserver(), this);
        }

        if (preferenceListener != null) {
            PreferenceStore.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        if (ScreenUtil.isTablet2()) {
            // On tablets the editor height adjustment is one sixteenth of the window width, e.g. a
            // 1600 px decor view gives 100.
            adjustEditorHeight(((EvernoteFragmentActivity) mActivity).getWindow().getDecorView().getWidth() / 16);
        }
    }

    @Override
    public void onHomeIconClicked() {
        Tracker.trackEvent("ui_element", "click_return", "return_scanlist");
        // The toolbar's listener gets the home action only while the scan list is active and its
        // menu is the current layout.
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            toolbarController.actionListener.onButtonBound(null);
        }
        else if (actionDeferred) {
            stopAudioRecording();
            exitEditor();
        }
        else {
            // check for unfinished tutorial steps
            if (hasUnfinishedTutorialSteps()) {
                return;
            }

            // This tracking runs only for a forced save when the account has at most one note. It
            // does not change what is saved.
            if (isForcedSave() && getAccount().getAccountInfo().getNoteCount() <= 1) {
                if (isBodyEmpty()) {
                    if (isNoteEmpty()) {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_emptybody_and_emptytitle");
                    }
                    else {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_body_and_emptytitle");
                    }
                }
                else {
                    if (isNoteEmpty()) {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_emptybody_and_title");
                    }
                    else {
                        Tracker.trackEvent("nau", "note_editor_action", "commit_body_and_title");
                    }
                }
            }
            Tracker.trackEventWithValue("internal_android_option", "NewNoteFragment", "done", 0L);

            // handleSave2() is reached only when hasUnsavedEdits() returns false.
            if (hasUnsavedEdits()) {
                return;
            }
            handleSave2();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // elapsedTime is stamped on every key press, before the key is dispatched.
        elapsedTime = System.currentTimeMillis();

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The composer gets the first chance at BACK. If it declines, BACK is always
                // consumed here and never reaches super.
                if (composer != null && composer.handleBack()) {
                    return true;
                }
                checkUnsavedChangesBeforeExit();
                MessageManager.getInstance2().showDialog(mActivity,
                        getAccount(), CardTriggerHandler.Trigger.NOTE_DONE);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            if (toolbarController.actionListener.onMenuItemClicked(item)) {
                return true;
            }
        }
        // This returns true if either handler accepts the item. super is only asked when
        // handleMenuItem returns false.
        return (!handleMenuItem(item) && !super.onOptionsItemSelected(item)) ? false : true;
    }

    @Override
    public void onPause() {
        LOG.debug("******* onPause()");
        super.onPause();
        if (uriTask != null) {
            // Only an unfinished task is cancelled, but the reference is dropped in every case.
            if (uriTask.getStatus() != AsyncTask.Status.FINISHED) {
                uriTask.cancel(true);
                LOG.debug("onPause()::mDownloadResTask running and canceled");
            }
        }
        uriTask = null;
        disableLocationReceiver2();

        if (NoteLocking.ENABLED) {
            if (hasPendingAttachments()) {
                // Any earlier delayed check is cancelled before the lock release is scheduled.
                cancelDelayedCheck();
                if (!isClosing) {
                    LOG.debug("lock:onPause() note unlock " + getNoteGuid2());
                    // release the lock unless the fragment comes back within 30 seconds
                    mHandler.postDelayed(releaseLockRunnable, 30000L);
                }
            }
            // This records on each pause whether a draft exists, for use when the fragment comes
            // back.
            comingFromSavedState = (draft != null);
        }

        if (composer != null) {
            composer.onEditorHidden();
        }
        betterRemoveDialog(3379);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        attachmentChoice = NoteAttachmentDialog.AttachType.of(PrefKeys.prefLastSelectedAttachmentType.getValue());
        optionsMenu = menu;
        // The scan list menu takes precedence. Deferred actions on an editable note hide all
        // items; otherwise the base menu is prepared.
        if (isScanListActive() && layoutId == toolbarController.getMenuResId()) {
            toolbarController.actionListener.onMenuCreated(menu);
        } else if (isEditable() && actionDeferred && layoutId == getLayoutId2()) {
            ActionBarUtils.hideMenuItems(menu);
        } else {
            super.onPrepareOptionsMenuInternal(menu);
        }
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Intent dialog = null;

        switch (PermissionManager.get().resolveResult(Permission.CAMERA, permissions, grantResults)) {
            // GRANTED falls through into default, which only breaks, so no camera dialog is built.
            case GRANTED:
                openCamera();
            default:
                break;
            case EXPLAIN:
                dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.CAMERA);
                break;
            case DENIED:
                dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                break;
        }

        // The hasMenu flag is consumed here and reset on every permission result. While it is set,
        // a storage grant opens the camera; otherwise a storage grant attaches a file.
        if (hasMenu) {
            hasMenu = false;
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    openCamera();
                    break;
                case EXPLAIN:
                    // A dialog is only set while none exists, so the camera explanation takes
                    // precedence over storage, attachment and location explanations. At most one
                    // explanation is started per result.
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    }
                    break;
                case DENIED:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    attachFile();
                    break;
                case EXPLAIN:
                    // This branch launches the explanation directly instead of through the dialog
                    // variable, so it can appear alongside a camera explanation.
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    break;
                case DENIED:
                    PermissionExplanationActivity.launchFromSupportFragment(this, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    break;
                default:
                    break;
            }
        }
        // When a grant arrives, awaitingStoragePermission wins over pendingIntent2, which wins
        // over hasPendingAttachment. Only one of the three attachment paths runs per result.
        if ((pendingIntent2 != null) || hasPendingAttachment || awaitingStoragePermission) {
            switch (PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    if (awaitingStoragePermission) {
                        attachFromIntent(false, attachmentIntent);
                    } else if (pendingIntent2 != null) {
                        addAttachmentsFromIntent(pendingIntent2);
                    } else if (hasPendingAttachment) {
                        replaceAttachmentWhenReady();
                    }
                    break;
                case EXPLAIN:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_ATTACHMENT);
                    }
                    break;
                case DENIED:
                    if (dialog == null) {
                        dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
                default:
                    break;
            }
        }

        // Location updates start on a grant no matter which other explanation was chosen. A denied
        // location permission builds no dialog here; only EXPLAIN does.
        PermissionManager.PermissionState permissionState = PermissionManager.get().resolveResult(Permission.LOCATION, permissions, grantResults);
        if (permissionState == PermissionManager.PermissionState.GRANTED) {
            initLocationUpdates2();
        }
        if (dialog == null && permissionState == PermissionManager.PermissionState.EXPLAIN) {
            dialog = PermissionExplanationActivity.createIntent(appContext, PermissionExplanationActivity.Explanation.LOCATION_CALENDAR_NEW_NOTE);
        }

        if (dialog != null) {
            startActivityForResult(dialog, 8290);
        }
    }

    @Override
    public void onResume() {
        LOG.info("******* onResume()::Enter");
        super.onResume();

        // If the activity is finishing, don't do anything.
        if (((EvernoteFragmentActivity) this.mActivity).isFinishing() || attachmentsLoaded) {
            return;
        }

        // This drops any deferred save (message 210) still queued from before the pause, the same
        // message onDestroy turns into an emergency save.
        mHandler.removeMessages(210);
        elapsedTime = System.currentTimeMillis();

        if (NoteLocking.ENABLED) {
            // This cancels the release that onPause scheduled, so a return within 30 seconds keeps
            // the note lock.
            mHandler.removeCallbacks(releaseLockRunnable);
            LOG.debug("lock:onResume() acquire count = " + acquireCount);
            // If the note is still locked, the USN is consumed and the lock re-acquired. Otherwise
            // the acquire count restarts at zero and the note is treated as freshly loaded.
            if (getAccount().getLinkedNotebookHelper().isLocked(getNoteGuid2())) {
                LOG.debug("lock:onResume() still locked");
                getAccount().getLinkedNotebookHelper().consumeUsn(getNoteGuid2());
                acquireSyvoTro(true);
            } else {
                acquireCount = 0;
                onNoteLoaded();
            }
        }

        if (!canSave) {
            addressPending = ComposerTitleHelper.isAutoTitleEnabled(appContext);
            // defaultTitle wins as the hint. The generic new-note hint is applied only when auto
            // titling is off; otherwise the hint is left unchanged.
            if (!TextUtils.isEmpty(defaultTitle)) {
                headerTitle.setHint(defaultTitle);
            } else if (!addressPending) {
                headerTitle.setHint(R.string.new_note);
            }
            // A pending request for all permissions replaces the location start and message 207
            // for this resume.
            if (askAllPermissionsResume) {
                askForAllPermissions(null);
            } else if (!isNewNote || isFinishing) {
                initLocationUpdates2();
                mHandler.sendEmptyMessage(207);
            }
        }

        // When this check returns false, the purchase container and composer resume steps are
        // skipped.
        if (!AppHelper.isLoggedInOrLaunchLogin(mActivity, 104,
                                           ((EvernoteFragmentActivity) mActivity).isInvokefromThirdParty())) {
            return;
        }

        if (hasLayoutChanged && purchaseDialog != null && !purchaseDialog.isShowing()) {
            purchaseDialog.show();
        }

        if (composer != null) {
            composer.onEditorResumed();
        }
    }

    protected int launchFlags;
    protected int initialSelection;
    protected long mCameraLaunchTime;
    protected boolean keyboardShown;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        LOG.info("onSaveInstanceState()::Start::mIsSilentUpload=" + attachmentsLoaded);
        // When attachmentsLoaded is set, nothing at all is written to outState, not even the
        // superclass state. A restore from such a bundle finds none of the keys below.
        if (attachmentsLoaded) {
            return;
        }

        super.onSaveInstanceState(outState);
        outState.putBoolean("SI_IS_NEW_NOTE_EMPTY", isReadyToSave());
        outState.putParcelable("SI_INTENT", mIntent);
        outState.putString("SI_SAVE_GUID_ON_SUCCESS", mSaveGuidOnSuccess);
        outState.putBoolean("SI_ASKED_LOCATION_PERMISSIONS", isLocationRequested);
        outState.putBoolean("SI_ASK_FOR_ALL_PERMISSIONS_RESUME", askAllPermissionsResume);
        outState.putBoolean("SI_SKIP_LOCATION_CALENDAR_PERMISSION", headerInitialized);
        outState.putBoolean("SI_PENDING_REPLACE_ATTACHMENT_RESULT", hasPendingAttachment);
        outState.putBoolean("SI_PENDING_EXTERNAL_CAMERA_OPEN", hasMenu);
        if (pendingAttachmentType != null) {
            outState.putInt("SI_PENDING_ATTACHMENT_TYPE", pendingAttachmentType.getValue());
        }
        if (pendingIntent2 != null) {
            outState.putParcelable("SI_PENDING_ATTACHMENT_INTENT", pendingIntent2);
        }
        if (attachmentIntent != null) {
            outState.putParcelable("SI_PENDING_EDIT_RESOURCE_INTENT", attachmentIntent);
        }
        outState.putBoolean("SI_PENDING_EDIT_RESOURCE", awaitingStoragePermission);
        outState.putBoolean("SI_NOTE_CHANGED_IN_LAST_INSTANCE", hasUnsavedChanges);
        outState.putLong("SI_NOTE_ATTACHMENT_SIZE", getAttachmentBaseSize());
        outState.putLong("SI_NOTE_IMAGE_ATTACHMENT_SIZE", getNoteSizeLimit());
        outState.putLong("SI_NOTE_CONTENT_SIZE", baseByteCount);
        outState.putStringArrayList("TAG_LIST", tagNames);
        outState.putStringArrayList("TAG_LIST_ORIGINAL", attachmentPaths);
        outState.putBoolean("SI_NEW_NOTE", isNewNote);
        outState.putBoolean("SI_IS_DELETED", isNoteDeleted());

        if (attachment != null) {
            outState.putParcelable("SI_ATTACH_DIALOG_ATTACHMENT", attachment);
            outState.putBoolean("SI_ATTACH_DIALOG_ATTACHMENT_DUPLICATE", attachmentDuplicate);
        }

        if (postItInfoMap != null) {
            outState.putBundle("SI_POST_IT_MAP", PostItSettingsActivity.toBundle(postItInfoMap));
        }

        if (lastPostItValue != -1) {
            outState.putInt("SI_POSIT_NB_MAPPED_TAG", lastPostItValue);
        }

        outState.putInt("SI_POST_IT_COUNT", postItCount);
        outState.putBoolean("SI_POST_IT_LOGO_ATTACHED", postItLogoAttached);

        AppCompatEditText title = headerTitle;
        if (title != null) {
            outState.putString("TITLE", title.getText().toString().trim());
        } else {
            LOG.warn("onSaveInstanceState(): mEditTextTitle is null");
        }

        if (composer != null) {
            saveComposerState(outState);
        } else {
            LOG.warn("onSaveInstanceState(): mEditTextContent is null");
        }

        outState.putString("NOTEBOOK_GUID", notebookGuid);
        outState.putBoolean("biz_nb", businessNote);

        if (notebookRestrictions != null) {
            outState.putInt("nb_perm", NotebookFlags.toFlags(notebookRestrictions));
        }

        outState.putBoolean("SI_IS_LINKED", linked);
        outState.putBoolean("IS_EDIT", canSave);

        if (isScanListActive() && toolbarController != null)
            outState.putBoolean("TOOLBAR_EXPAND", !toolbarController.isHidden());

        outState.putParcelable("SI_REMINDER", reminder);
        outState.putBoolean("SI_IS_NOTE_LOADED", isFinishing);

        LOG.info("mbIsNoteLoaded=" + isFinishing + "::getGuid()=" + getNoteGuid2() + "::mDraftNote=" + draft);

        // Prefers the note's own guid. Falls back to the draft's meta guid only when a draft
        // exists and isReadyToSave() is false; otherwise null is stored.
        outState.putString("SI_GUID", getNoteGuid2() != null ? getNoteGuid2() :
                (draft != null && (!isReadyToSave()) ? draft.getMetaInfo().getGuid() : null));

        outState.putBoolean("SI_IS_SRT", isEditable);
        outState.putBoolean("IS_EDIT", canSave);

        // While locked, editorDirty is set, and draft_init records whether a draft existed,
        // together with the intent and bundle needed to rebuild the note later.
        if (syvoTroState.lockable) {
            editorDirty = true;
            outState.putBoolean("lockable", true);
            comingFromSavedState = draft != null;
            LOG.debug("lock:onSaveInstance called draft init =" + comingFromSavedState);
            outState.putBoolean("draft_init", comingFromSavedState);

            if (pendingIntent != null) {
                outState.putParcelable("lock_intent", pendingIntent);
            }
            if (savedState != null) {
                outState.putParcelable("lock_saved_bundle", savedState);
            }
        }

        if (isReadyToSave()) {
            // An open ink session counts as an edit even if canEdit was false.
            canEdit |= (composer != null && composer.isInkEditorOpen());
            // An edited note whose notebook is unchanged gets a delayed save. Otherwise the note
            // state is written into this bundle right away.
            if (canEdit && (draft == null || !isNotebookChanged(draft.getMetaInfo()))) {
                final long delay = ONE_MINUTE_MS;
                LOG.debug("Waiting " + delay + "ms before saving");
                // Any queued 210 message is removed first, so repeated calls push the one-minute
                // deadline back instead of stacking saves.
                mHandler.removeMessages(210);
                mHandler.sendEmptyMessageDelayed(210, delay);
            } else {
                saveNoteState(outState);
            }
        }

        // Reset on every call, so each save cycle starts with canEdit false.
        canEdit = false;

        outState.putString("SI_PICTURE_URI", resultUri == null ? null : resultUri.toString());
        outState.putString("SI_PICTURE_SOURCE_URI", attachmentUri == null ? null : attachmentUri.toString());
        outState.putParcelable("SI_SOURCE_RESOURCE", draftResource);
        outState.putBoolean("SI_HIDE_HELP", dismissedTour);

        //Save state for dialog
        if (null != attachmentHelper) {
            attachmentHelper.saveState(outState);
        }
        final Dialog dialog = purchaseDialog;
        // A showing purchase dialog is dismissed here, and hasLayoutChanged records that this
        // happened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            hasLayoutChanged = true;
        }

        boolean hasHtml = false;
        if (hasUnsavedEdits2()) {
            hasHtml = true;
        }

        // RESULT_OK == -1
        outState.putInt("SI_RESULT", (hasHtml ? Activity.RESULT_OK : Activity.RESULT_CANCELED));
        outState.putLong("SI_PICTURE_LAST_ID", lastPicId);
        outState.putLong("SI_PICTURE_LAST_DATE_TAKEN", lastPicDateTaken);
        outState.putLong("MODIFIED_TIMESTAMP", lastEditTime);
        outState.putString("SI_SALES_FORCE_URL", salesForceUrl);
        if (decryptionRequest != null) {
            outState.putParcelable("SI_DECRYPTION_REQUEST", decryptionRequest);
        }

        // Relies on composer being non-null whenever composerView is set. The index is also kept
        // in currentUsn.
        if (null != composerView) {
            currentUsn = composer.indexOfRvg(composerView);
            outState.putInt("SI_NAVIGATION_VIEW_POS", currentUsn);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The first call sets canShowMenu, runs the unsaved-changes check and returns false. Every
        // later call returns true.
        if (!canShowMenu) {
            canShowMenu = true;
            checkUnsavedChangesBeforeExit();
            return false;
        }
        return true;
    }

    @Override
    protected void onSharedPreferenceChangedEvent(SharedPreferences prefs, final String strKey) {
        if ("SYNC_STATUSE".equals(strKey) || "SYNC_STATUS_FLAGS".equals(strKey)) {
            // updateTopBanner runs through mHandler rather than inline on the listener's thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    updateTopBanner();
                }
            });
        }
    }

    @Override
    public void onStop() {
        LOG.debug("onStop()");
        super.onStop();

        //check to make sure that activity is not closing before saving the note
        if (!((EvernoteFragmentActivity) mActivity).isFinishing() && !actionDeferred) {
            LOG.debug("User backgrounded App or tapped on another screen exiting the NewNoteFragment");
            if (isSaveEnabled() && this instanceof CeNoteFragment) {
                saveIntermediateInternal(true, false, true, null);
            }
        }

        betterRemoveDialog(829);
        betterRemoveDialog(826);
        betterRemoveDialog(3377);
        betterRemoveDialog(3378);
        betterRemoveDialog(3379);
        betterRemoveDialog(3380);

        UpsellDialogActivity.setShowingDialog(false);
        if (headerView != null) {
            headerView.dismissMenu();
        }
        //dismiss toast
        ToastUtils.cancelAll();
    }

    /***
     * fetches permissions for a note or notebook
     */
    @WorkerThread
    protected Permissions fetchPermissions2(boolean isEdit, boolean isLinked, final String noteGuid,
                                            String notebookGuid) {
        final StringBuilder sb = new StringBuilder();
        sb.append("ttttttttt fetchPermissions(): ").append("isEdit:").append(isEdit);
        sb.append(" isLinked:").append(isLinked).append(" noteGuid:").append(noteGuid)
                .append(" linkedNotebookGuid:").append(notebookGuid);
        Permissions result = null;
        try {
            // The notebookGuid parameter shadows the field, so the lookup below changes only the
            // local value. The lookup uses this.linked, not the isLinked argument.
            if (isLinked) {
                if (notebookGuid == null) {
                    notebookGuid = getAccount().getSearchHelper().getLinkedNotebookGuid(getNoteGuid2(), this.linked);
                }

                // Restrictions are refreshed before the public-share check, so the field is
                // updated even when that check returns fully restricted.
                notebookRestrictions = PermissionsHelper.getNotebookRestrictions(((EvernoteFragmentActivity) mActivity).getAccount(),
                        notebookGuid).blockingGet();
            } else {
                notebookRestrictions = null;
            }

            if (isPublicSharedNote()) {
                sb.append(", isViewPublicSharedNote()");
                // Assigning to result lets the finally block log the value that is returned.
                return result = PermissionsHelper.buildFullyRestricted();
            }

            if (isEdit) {
                sb.append(", isEdit");
                return result = PermissionsHelper.getPermissions(((EvernoteFragmentActivity) mActivity).getAccount(), noteGuid);
            }

            sb.append(", else with NotebookRestrictions:");
            sb.append(this.notebookRestrictions != null ? this.notebookRestrictions.toString() : null);
            return result = PermissionsHelper.buildPermissions(null, notebookRestrictions, isLinked);
        } catch (Exception e) {
            LOG.error("failed to fetch permissions", e);
        } finally {
            sb.append(", ").append(result != null ? result.toString() : null);
            LOG.debug(sb.toString());
        }
        // Reached only after an exception. Any failure yields fully restricted permissions, and
        // the finally block logs a null result.
        return PermissionsHelper.buildFullyRestricted();
    }

    protected void initTextComposer(ViewGroup layout) {
        composer = contentContainer.findViewById(R.id.edit_text_content);
        composer.setVisibility(View.VISIBLE);
    }

    public void viewAttachment2(Attachment att) {
        // Public content URIs are downloaded before viewing. Other attachments open straight in
        // the editor, and dialog 3385 is dismissed.
        if (AppHelper.isEvernoteUri(att.getUri())) {
            LOG.debug("first download viewAttachment::uri=" + att.getUri());
            downloadAttachment(att.getUri(), true, att, false);
        } else {
            editAttachment(att);
            ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
        }
    }

    public void showError(String error) {
        showErrorDialog(error, false);
    }

    /**
     * Decreases the pending count. When no more actions are pending,
     * dismisses the progress dialog and runs a pending save.
     */
    protected void endAction() {
        synchronized (actionLock) {
            // pendingCount can drop below zero if endAction runs more often than beginAction; the
            // <= 0 test still treats that as idle.
            --pendingCount;
            LOG.debug("actionEnd(): " + pendingCount);

            if (this.pendingCount <= 0) {
                hideProgressDialog();
                // The pending save runs while actionLock is still held.
                if (this.hasPendingSave) {
                    saveNote2(true, false);
                }
            }
        }
    }

    @WorkerThread
    protected boolean refreshPermissions(boolean isEdit) {
        try {
            // The lock is taken on the guid as it was before the fetch. unlock receives
            // this.notebookGuid after reassignment, which is the new guid if the fetch succeeded.
            UpdateGuidFetcher.getInstance().lock2(this.notebookGuid);
            final String newGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(getAccount(), this.notebookGuid);
            LOG.debug("ttttttttt fetchPermissions(): " + this.notebookGuid + " -> " + newGuid);
            this.notebookGuid = newGuid;
        } finally {
            // Exceptions from unlock are swallowed, so they cannot replace an exception thrown by
            // the fetch.
            try {
                UpdateGuidFetcher.getInstance().unlock(this.notebookGuid);
            } catch (Exception ex) {
            }
        }
        setPermissions(fetchPermissions2(isEdit, linked, getNoteGuid2(), this.notebookGuid));
        LOG.debug("ttttttttt fetchPermissions(): " + getNoteGuid2() + "/" + linked + "/" +
                this.notebookGuid + " with Permissions:" +
                (this.permissions != null ? this.permissions.toString() : null));

        // Returns true unless the permissions forbid content updates, and always true once the
        // note is loaded.
        return !permissions.noUpdateContent || isNoteLoaded();
    }

    protected void restoreComposer(@Nullable Bundle savedInstanceState, boolean includeInk) {
        // Order matters: composer state first, then ink (only for RichTextComposerCe and only when
        // includeInk is set), then visibility, and markNoteLoaded last.
        composer.restoreState(savedInstanceState);
        if (includeInk && composer instanceof RichTextComposerCe) {
            ((RichTextComposerCe) composer).restoreInkIfNeeded(contentContainer, savedInstanceState);
        }

        composer.setVisibility(View.VISIBLE);
        exitEditor();
        markNoteLoaded();
    }

    protected void saveComposerState(Bundle outState) {
        composer.saveState(outState);
    }

    public void showErrorDialog(String errorMessage, boolean iAmSickAndWantToDieNow) {
        // The message is kept in draftNoteGuid and the flag in mErrorCloseApp, which is @State and
        // survives recreation. Both are stored before dialog 3387 is shown.
        draftNoteGuid = errorMessage;
        mErrorCloseApp = iAmSickAndWantToDieNow;

        betterShowDialog(3387);
    }

    protected void queueAttachment(final Uri uri, final int flags, final String dbUri,
                                   final String name, final long length) {
        // beginAction runs before the post, so the pending count is already raised when
        // addAttachment2 runs on uiHandler's looper.
        beginAction();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                LOG.debug("****** addAttachment(): Posting runnable " + uri);
                addAttachment(uri, flags, dbUri, name, length);
            }
        });
    }

    /**
     * For "report.pdf" the root is "report" and the suffix ".pdf". Candidates are "report 1.pdf",
     * "report 2.pdf" and so on, until composer.getAttachmentByHash finds no match. The basename
     * itself is never returned, and a name without an extension gets an empty suffix. The loop has
     * no upper bound.
     */
    protected String makeUniqueName(String basename) {
        final String ext = StringUtils.getFileExtension(basename);
        final String suffix = (ext == null) ? "" : ("." + ext);
        String root = basename.substring(0, basename.length() - suffix.length());
        String resultName = null;
        for (int idx = 1; ; ++idx) {
            if (resultName != null) {
                if (composer.getAttachmentByHash(resultName) == null) {
                    break;
                }
            }
            resultName = root + " " + idx + suffix;
        }
        return resultName;
    }

    protected void initLockedNote() {
        // Without a saved bundle the note is rebuilt from pendingIntent; otherwise the saved
        // bundle is used.
        if (savedState == null) {
            LOG.debug("lock:init note after update");
            initExistingNote2(pendingIntent);
        } else {
            LOG.debug("lock:init note after update, from saved instance");
            initExistingNoteFromSavedInstance2(savedState, false);
        }
    }

    /**
     * Collects the resources shared through {@link Intent#EXTRA_STREAM}.
     */
    protected List<DraftResource> getSharedResources(Bundle extras) {
        // Returns null when the extra is absent, but an empty list when it is present and nothing
        // could be saved.
        if (!extras.containsKey(Intent.EXTRA_STREAM)) {
            return null;
        }

        List<DraftResource> sharedResources = new ArrayList<>();
        // The single-Uri form is read first. Each form has its own try, so a failure here does not
        // stop the list form from being tried.
        try {
            Uri resourceUri = extras.getParcelable(Intent.EXTRA_STREAM);
            LOG.info("Intent received to share uri: " + (resourceUri == null ? "null" : resourceUri.toString()));
            if (saveAttachment(resourceUri, null)) {
                sharedResources.add(new DraftResource(resourceUri, null, null));
            }
        } catch (Exception e) {
            LOG.error("Error reading resources from incoming intent.", e);
        }
        try {
            // The list form is read only when the single form added nothing.
            if (sharedResources.size() == 0) {
                ArrayList<Parcelable> parcels = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
                if (parcels != null) {
                    for (Parcelable p : parcels) {
                        // A parcel that is not a Uri throws here. The rest of the list is then
                        // dropped, but resources already added are kept.
                        Uri resourceUri = (Uri) p;
                        LOG.info("Intent received to share multiple uri: " + (resourceUri == null ? "null" : resourceUri.toString()));
                        if (saveAttachment(resourceUri, null)) {
                            sharedResources.add(new DraftResource(resourceUri, null, null));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error reading resources from incoming intent.", e);
        }
        return sharedResources;
    }

    protected void showNoteDialog() {
        betterShowDialog(3401);
    }

    @Override
    public void refreshInternalToolbar(boolean animate) {
        super.refreshInternalToolbar(animate);
        Toolbar toolbar = getToolbar();
        if (toolbar != null) {
            bindToolbarNavigation(toolbar);
            setNavigationDescription(toolbar);
        }
    }

    @Override
    protected void updateTitle(@Nullable String title) {
        super.updateTitle(title);

        if (draft != null && title != null) {
            MetaInfo meta = draft.getMetaInfo();
            // The draft's meta is written only when the title differs from meta.getGuid(), so an
            // unchanged title leaves it untouched.
            if (meta != null && !title.equals(meta.getGuid())) {
                meta.setGuid2(title);
            }
        }
    }

    protected void focusComposer() {
        composer.requestFocus();
    }

    protected NameValueGroup nameValueGroup;
    protected BlockContainer blockContainer;
    protected volatile boolean recordingActive;
    protected boolean isQuickNote;
    public long noteSizeLimit;
    boolean menuInvalidated;
    private Intent deferredIntent;
    protected long lastChangeTime;
    private boolean firstResume;
    private boolean pendingSave;
    private boolean savedOnPause;
    protected Menu menu;
    private boolean menuVisible;
    public int toolbarMode = getDefaultToolbarMode();
    protected boolean noteLoaded = false;
    private int layoutCounter = 0;

    /**
     * Only the first call schedules the delayed header check; isLoaded is set afterwards, so later
     * calls skip it but still start the init task.
     */
    protected void initExistingNote2(final Intent intent) {
        LOG.info("initExistingNote()::start");
        setSuppressed(false);
        if (!isLoaded) {
            hasLayoutChanged = true;
            // After one second this checks again that the screen is not finishing, has no dialog
            // showing and still has hasLayoutChanged set before updating the header.
            contentContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing && !betterHasDialogsShowing() && hasLayoutChanged) {
                        mHandler.sendEmptyMessage(209);
                        headerTitle.setTextWithoutTriggeringTextChangedListeners(getAccount().getNotebookProvider().getNotebookName(getNoteGuid(), linked));
                    }
                }
            }, 1000);
        }
        isLoaded = true;
        executeInitTask(new NewNoteInitTask(this, intent));
    }

    public void removePendingMessage() {
        mHandler.removeMessages(203);
    }

    @Override
    public void setMaskVisibility(boolean visibility) {
        LOG.debug("visibility=" + visibility);
        final Window window = ((EvernoteFragmentActivity) mActivity).getWindow();
        if (window == null) {
            return;
        }

        final ViewGroup decorView = (ViewGroup) window.getDecorView();
        if (decorView == null) {
            return;
        }

        // The mask view is created once and then found again by its id. When it already exists it
        // is brought to the front, so it still covers views added after it.
        View maskView = decorView.findViewById(R.id.note_editor_mask_view);
        if (maskView == null) {
            maskView = new View(mActivity);
            maskView.setId(R.id.note_editor_mask_view);
            ViewUtils.setBackgroundSafely(maskView, ((EvernoteFragmentActivity) mActivity).getResources().getDrawable(R.drawable.fd_default_bg));
            // A clickable full-size view takes touches, so views under the mask do not receive
            // them while it is visible.
            maskView.setClickable(true);
            // -1 is MATCH_PARENT for width and height, so the mask covers the whole decor view.
            decorView.addView(maskView, -1, -1);
        } else {
            decorView.bringChildToFront(maskView);
        }

        maskView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showProgressDialog() {
        showProgressDialog2(3386);
    }

    @Override
    public void startActivity(final Intent intent) {
        // Integer.MIN_VALUE stands for a plain launch with no result, so it does not collide with
        // a real request code.
        runWhenAllowed(Integer.MIN_VALUE, new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.super.startActivity(intent);
            }
        });
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        runWhenAllowed(requestCode, new Runnable() {
            @Override
            public void run() {
                NewNoteFragment.super.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * For an existing note the guid comes from the draft's MetaInfo. New notes, or a missing draft
     * or MetaInfo, fall back to the superclass value.
     */
    @Override
    public String getNoteGuid() {
        if (!isNewNote && draft != null) {
            MetaInfo metaInfo = draft.getMetaInfo();
            if (metaInfo != null) {
                return metaInfo.getGuid();
            }
        }
        return super.getNoteGuid();
    }

    /**
     * Must run off the main thread: it blocks until the note has initialised and reads the whole
     * file to parse EXIF.
     */
    @WorkerThread
    protected void addAttachment(Uri uri, int attachmentType, String fileName, String mimeType,
                                 long size) {
        try {

            LOG.debug("addAttachment(): Wait for note to load. countDown:" + initLatch.getCount() + "/" + initLatch2.getCount());
            awaitInitialization();

            if (mimeType == null) {

                mimeType = MimeResolver
                        .resolveUriMimeType(uri, appContext);
            }
            LOG.debug("addAttachment(): Note loaded! Preparing " + uri);

            // Types 4 and 1 are treated as images even when the MIME type does not say so.
            if (attachmentType == 4 || attachmentType == 1
                    || MimeResolver.isAnyImageMimeType(mimeType)) {

                InputStream is = null;
                try {
                    is = appContext.getContentResolver()
                            .openInputStream(uri);
                    if (is != null) {
                        int rotationAngle = ImageRotation.readOrientation(appContext, uri);
                        // A rotation of 0 leaves the uri as it is; any other angle replaces uri
                        // with the rotated copy, which all later steps use.
                        if (rotationAngle != 0) {
                            uri = ImageRotation.rotateImage(Evernote.getAppContext(), uri, rotationAngle);
                            LOG.debug("addAttachment(): image rotated");
                        }
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

                // Location removal runs on the already rotated uri, so when the setting is off the
                // attached image carries no location.
                if (!PrefKeys.gpsAndOrNetworkUseEnabled.getValue()) {
                    LOG.debug(
                            "addAttachment(): deleting location attributes from img");
                    uri = ImageRotation.eraseLocationAttributes2(appContext, uri);
                }
            }

            final Attachment attr = new Attachment(appContext, uri, attachmentType, fileName,
                    mimeType,
                    size, null, null);
            secureUriAccess(attr);
            attr.getDefaultThumb();
            LOG.debug("addAttachment(): Note loaded! Prepared " + uri);
            boolean saveAttachment = saveAttachment(uri, mimeType);
            if (saveAttachment) {
                // uri is reassigned above, so the inner class needs this final copy to see the
                // value that was actually attached.
                final Uri uriCopy = uri;
                buildAttachmentTask(attr)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LOG.error("error adding attachment", throwable);
                            }
                        })
                        .onErrorComplete()
                        .subscribe(new io.reactivex.functions.Action() {
                            @Override
                            public void run() {
                                // endAction runs before appendOcrImage on successful completion;
                                // the else branch and the catch also call endAction when nothing
                                // is attached.
                                endAction();
                                appendOcrImage(uriCopy.toString());
                            }
                        });
            } else {
                LOG.debug("addAttachment(): Cannot add attachment " + uri);
                endAction();
            }
        } catch (Exception e) {
            LOG.error("error adding attachment", e);
            ToastUtils.show(R.string.generic_error_try_again, Toast.LENGTH_LONG);
            endAction();
        }
    }

    /**
     * Returns at once when auto-title is off or an address is already known. A null cachedLocation
     * throws here, lands in the catch and counts as a failed attempt.
     */
    protected synchronized void fetchAddress() {
        if (!PrefKeys.autoTitleEnabled.getValue()) {
            LOG.debug("getAddress(): aborting since autotitle is not enabled");
            return;
        }
        try {

            if (address != null) {
                LOG.debug("getAddress-we already have best address");
                return;
            }
            LOG.debug("getAddress-running");
            ++geocoderRetries;
            final Address a = Address.fromLatLng(appContext, cachedLocation.getLatitude(), cachedLocation.getLongitude());
            LOG.debug("Reverse geocoding requested");
            // An empty result is only logged and not retried; retries happen only after an
            // exception.
            if (a.hasAnyField()) {
                LOG.debug("Geocoder succeeded");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // runs on the main thread; skip if the fragment has been detached
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        try {
                            address = a;
                            currentAddress = a;
                            if (addressPending) {
                                mHandler.sendEmptyMessage(207);
                            }
                        } catch (Exception e1) {
                            LOG.error("Exception getting address", e1);
                        }
                    }
                });
            } else {
                LOG.debug("Geocoder failed. addresses either null or empty");
            }
        } catch (Exception e) {
            LOG.error("error in getting address::", e);
            LOG.debug("Geocoder retry count:" + geocoderRetries);
            // Retries need the network, fewer than three attempts so far and an attached fragment.
            // Example: attempts 1 and 2 each schedule a retry, attempt 3 does not.
            if (!AppHelper.isNetworkUnreachable(appContext) && geocoderRetries < 3 && isAttachedToActivity()) {
                mHandler.sendEmptyMessageDelayed(207, 1000);
            }
        }
    }

    @Override
    protected String getNoteTitle() {
        return super.getNoteTitle();
    }

    protected long getAttachmentBaseSize() {
        return attachmentBaseSize;
    }

    /**
     * Returns false for a null uri or when canAttachFile rejects it. On success the size from the
     * quota check is added to the note's attachment total.
     */
    protected boolean saveAttachment(@Nullable Uri uri, @Nullable String resourceMimeType) {
        if (uri == null) {
            return false;
        }

        final long size = FileUtils2
                .checkQuotaForUpload(appContext, getAccount().getAccountInfo(), uri, baseByteCount + attachmentBaseSize,
                        isLinked());

        if (!canAttachFile2(uri, resourceMimeType, size)) {
            return false;
        }

        if (MimeResolver.isAnyImageMimeType(resourceMimeType)) {
            // exists() is checked before markNow, so the library event is logged only for the
            // first image ever attached.
            if (!PrefKeys.hvaPhotosLibraryUsedTimestamp.exists() && HvaCards.isCardSeriesActive()) {
                HvaCards.logEvent("library", "satisfied");
            }
            PrefKeys.hvaPhotosLibraryUsedTimestamp.markNow();
        }

        addNoteAttachmentSize2(resourceMimeType, size);
        return true;
    }

    protected void showNoteCannotOpenError() {
        if (AppHelper.isNetworkUnreachable(appContext)) {
            if (!PrefKeys.offlineNbUpsellOnNbOpenShown.getValue()) {
                LOG.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN not set, will set now");
                // Without a known notebook guid the lookup runs on a separate thread. The dialog
                // below is shown without waiting, so the preference may be set only after it
                // appears.
                if (notebookGuid == null) {
                    LOG.debug("showNoteCannotOpenError -- mNotebookGuid is null, trying on a thread");
                    new Thread() {
                        @Override
                        public void run() {
                            LOG.debug("showNoteCannotOpenError -- fetching notebook guid for " + getNoteGuid());
                            String guid;
                            if (linked) {
                                guid = getAccount().getNotebookProvider().getLinkedNotebookGuid(getNoteGuid());
                            } else {
                                guid = getAccount().getSearchHelper().findNotebookGuid(getNoteGuid(), false);
                            }
                            PrefKeys.nbGuidForOfflineNbUpsell.setValue(guid);
                            LOG.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + guid);
                        }
                    }.start();
                } else {
                    PrefKeys.nbGuidForOfflineNbUpsell.setValue(notebookGuid);
                    LOG.debug("showNoteCannotOpenError -- NB_GUID_FOR_OFFLINE_NB_UPSELL set to " + notebookGuid);
                }
            } else {
                LOG.debug("showNoteCannotOpenError -- OFFLINE_NB_UPSELL_ON_NB_OPEN_SHOWN set, will not queue upsell");
            }
            LOG.debug("showNoteCannotOpenError -- network error");
            betterShowDialog(3436);
        } else {
            LOG.debug("showNoteCannotOpenError -- other error");
            showMessageResource(R.string.note_open_failed_message);
        }
    }

    @Override
    protected void updateTopBanner() {
        checkLowMemoryState();
    }

    protected long getNoteSizeLimit() {
        return noteSizeLimit;
    }

    /**
     * Runs on the calling thread up to the message and then does the rest of the setup on a new
     * thread; the note starts editable with the default title.
     */
    protected void initNewNote2(Intent intent) {
        LOG.debug("initNewNote()");
        setSuppressed(true);
        setNoteTitle(attachmentHelper.getDefaultTitle(appContext));
        isEditable = true;
        isQuickNote = intent.getBooleanExtra("QUICK_NOTE", false);
        mHandler.sendEmptyMessage(208);

        new Thread(new NewNoteFragment$DraftCreateRunnable(this, intent)).start();
        refreshToolbar();
    }

    /**
     * False while there is no composer or attachments are unsupported. Otherwise true once the
     * count reaches the limit, e.g. limit 10 with 10 resources gives true.
     */
    protected boolean isAttachmentLimitReached() {
        if (composer == null) {
            return false;
        }
        if (!getAccount().isAttachmentsSupported()) {
            return false;
        }

        List<?> draftResources = composer.getDraftResources();
        int attachmentLimit = getAccount().getAccountInfo().getNoteResourceCountMax();
        return draftResources != null && draftResources.size() >= attachmentLimit;
    }

    protected void endEditing() {
        exitEditor();
    }

    @Override
    public void onError2(String errorMsg) {
        // Records how the rich text ended up: source id 4 when the plain text is over the composer
        // size limit, the error message when one was given, else source id 3.
        if (isEditable && draft instanceof DraftNote) {
            try {
                if (!composer.isTextLengthAllowed(draft.getPlainText())) {
                    ((DraftNote) draft).setSourceId(4);
                } else if (errorMsg != null) {
                    ((DraftNote) draft).setSource(errorMsg);
                } else {
                    ((DraftNote) draft).setSourceId(3);
                }
            } catch (IOException e) {
                LOG.error("setRichTextFailed()", e);
            }
        }
        onStateChanged(false);
        // Closes the progress dialog a pending delete opened and clears the flag, so a second
        // callback does nothing more.
        if (isDeletePending) {
            betterRemoveDialog(3379);
            isDeletePending = false;
        }
    }

    @Override
    protected void onReminderChanged(Date reminder, boolean sendNotification) {
        this.reminder.setOrderAndTime(reminder);
        noteMeta.refresh();
        updateSaveTime();
        refreshReminderUI();
    }

    /**
     * Counts an attachment's size into the note's total (and, for images, the image total).
     */
    public void addAttachmentSize(String mimeType, long size) {
        addDuration(mimeType, size);
    }

    public void removeAttachmentSize(String mimeType, long size) {
        addDuration(mimeType, -size);
    }

    public void addNoteAttachmentSize2(String resourceMimeType, long expectedResourceSize) {
        LOG.debug("addNoteAttachmentSize(): " + StringUtils.formatRange(getAttachmentBaseSize(), expectedResourceSize));
        addAttachmentSize(resourceMimeType, expectedResourceSize);
    }

    protected void initNewNoteFromSavedInstance(final Bundle savedInstanceState) {
        LOG.debug("initNewNoteFromSavedInstance()");

        setSuppressed(true);
        mHandler.sendEmptyMessage(208);
        // The composer is restored on the calling thread before the draft is created in the
        // background; restored content needs no loading, so its state is set to COMPLETED.
        restoreComposer(savedInstanceState, true);
        if (composer instanceof RichTextComposerCe) {
            ((RichTextComposerCe) composer).setLoadingState(RichTextComposerCe.ContentLoadingState.COMPLETED);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                try {
                    createDraftObject2(true);
                } catch (Exception e) {
                    LOG.error("Draft creation failure" + e.toString(), e);
                    errorMessage = e.toString();
                }

                // ensureComposerReady is only called when refreshPermissions succeeds; either
                // failure makes finishAction true and stops after the latch and dialog.
                final boolean finishAction = refreshPermissions(false) ? !ensureComposerReady() : true;
                final String errorMessageCopy = errorMessage;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOG.debug("initNewNoteFromSavedInstance(): done! rich text countDown!");
                        // Counted down before any early return, so threads waiting on initLatch2
                        // are released even when the screen then exits.
                        initLatch2.countDown();
                        hideProgressDialog();

                        if (finishAction) {
                            return;
                        }
                        if (!isAttachedToActivity()) {
                            // We cannot continue if there is no context
                            exitDrafts2(true);
                            return;
                        }

                        if (!TextUtils.isEmpty(errorMessageCopy)) {
                            new ToastUtils.ToastBuilder(errorMessageCopy, 1).build().show();
                            exitNote();
                        } else if (draft == null) {
                            exitNote();
                        } else {
                            initNoteHeaderView();
                            // The notebook is shown in the header only when its name is known and
                            // no title has been typed.
                            if (!TextUtils.isEmpty(notebookName)
                                    && TextUtils.isEmpty(headerView.getTitleView().getText())) {
                                headerView.setNoteInfo(getAccount(), null, notebookName, workspaceName, linked);
                            }
                            mHandler.sendEmptyMessage(207);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Rebuilds the bars only when toolbarMode differs from the composer toolbar's mode; otherwise
     * the formatting bar is emptied and hidden. Needs a non-null composer whenever the container
     * exists.
     */
    void updateToolbarVisibility() {
        if (formattingBarContainer != null && supportsFormattingBar()) {
            int mode = composer.getToolbar().getMode();
            if (toolbarMode != mode) {
                formattingBarContainer.setVisibility(View.VISIBLE);
                formattingBarContainer.removeAllViews();
                recordingBarContainer.removeAllViews();

                // While recording, the timer takes the bar's place instead of the formatting bar.
                if (recordingActive) {
                    recordingTimer.attachTo(recordingBarContainer);
                } else {
                    formattingBarContainer.addView(formattingBar);
                }

                if (isComposerVisible() && !headerTitle.hasFocus()) {
                    toolbarController.applyVisibilityState(true);
                } else {
                    toolbarController.hideIfVisible();
                }

                refreshToolbar();
            } else {
                formattingBarContainer.removeAllViews();
                formattingBarContainer.setVisibility(View.GONE);
                refreshToolbar();
            }
        }
    }

    protected View getComposerView() {
        return composer;
    }

    protected void initNoteHeaderView() {
        LOG.debug("initNoteHeaderView()");
        // Writes the state into the activity's own intent because noteHeader.init reads it from
        // there.
        Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
        intent.putExtra("IS_EDITING", true);
        intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
        intent.putExtra("NOTEBOOK_GUID", notebookGuid);
        intent.putExtra("NOTEBOOK_NAME", notebookName);
        intent.putExtra("WORKSPACE_NAME", workspaceName);

        defaultTitle = intent.getStringExtra("EXTRA_TITLE_HINT");

        headerView.bind(noteHelper, intent, null);
        refreshReminderUI();
    }

    protected void focusEditor() {
        toolbarController.setToolbarEnabled(true);
    }

    @MainThread
    protected void enforcePaywall(Uri uri) {
        // Premium-restricted accounts get the size dialog for BASIC, PLUS and PREMIUM; other
        // accounts only for BASIC and PLUS. All other levels get a short toast.
        if (getAccount().getAccountInfo().isPremiumRestricted()) {
            switch (editorMode) {
                case BASIC:
                case PLUS:
                case PREMIUM:
                    showAttachmentTooBig(uri);
                    ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "note_size");
                    break;
                default:
                    ToastUtils.show(R.string.note_too_large_toast, Toast.LENGTH_SHORT);
            }
        } else {
            switch (editorMode) {
                case BASIC:
                case PLUS:
                    showAttachmentTooBig(uri);
                    ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "note_size");
                    break;
                default:
                    ToastUtils.show(R.string.note_too_large_toast, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Runs at once through the handler when a draft exists; otherwise keeps the runnable in
     * pendingRunnables.
     */
    protected void runWhenNoteLoaded(final Runnable runnable) {
        synchronized (saveLock) {
            if (draft == null) {
                pendingRunnables.add(runnable);
            } else {
                mHandler.post(runnable);
            }
        }
    }

    protected SharingUriResolver getPinLockManager() {
        return ComponentFinder.INSTANCE.getFromFragment(this, EvernoteComponent.class)
                .getPinLockManager();
    }

    protected void registerStopAudioReceiver() {
        // The flag keeps the receiver from being registered twice. Priority 5 orders it among
        // receivers of ordered broadcasts.
        if (!audioReceiverRegistered) {
            final IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.STOP_AUDIO_NOTE");
            filter.setPriority(5);
            ((EvernoteFragmentActivity) mActivity).registerReceiver(stopAudioReceiver, filter);
            audioReceiverRegistered = true;
        }
    }

    @Override
    protected boolean canAcquireLock() {
        if (!super.canAcquireLock()) {
            return false;
        }
        // While a delayed check is pending the lock is not taken here, even when the superclass
        // would allow it.
        if (delayedCheckPending) {
            LOG.debug("lock:runnable we're trying to acquire lock, no need for lockStatus anymore");
            return false;
        }
        return true;
    }

    protected void updateProgressMessage(final int msg) {
        // Reuses the progress dialog when it is showing; otherwise opens dialog 3379 with the
        // message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(msg));
        } else {
            betterShowDialog(3379, msg);
        }
    }

    final void onPhotoSelected(Uri localUri) {
    }

    protected boolean shouldHandleMenuItem(int itemId) {
        return itemId != R.id.note_content_focus_target;
    }

    protected boolean supportsFormattingBar() {
        return true;
    }

    public boolean isSaveEnabled() {
        return true;
    }

    protected boolean hasUnsavedEdits() {
        return false;
    }

    protected void onEditorReady() {
    }

    /**
     * Runs at the end of onCreateView's setup; the native editor attaches its drop handlers here.
     */
    protected void finishSaving() {
    }

    /**
     * Asked when the permissions forbid content updates; true lets the note open for editing
     * anyway. The native editor shows the read-only message here.
     */
    protected boolean isNoteLoaded() {
        return false;
    }

    /**
     * Asked by the init task when the note needs a lock; true means the subclass took over (the
     * lock flow goes on from here) and the init stops.
     */
    protected boolean handleIntent2(Intent intent) {
        return false;
    }

    public boolean isClosing() {
        return isClosing;
    }

    public boolean isSavePending() {
        return savePending;
    }

    protected abstract boolean isDraftSavingEnabled();

    protected abstract void onNoteLoaded();

    /**
     * Whether a result with this request code lets editing go on (runWhenAllowed sets canEdit
     * from it). Subclasses add their own request codes.
     */
    protected boolean isActivityResultRequest(int requestCode) {
        return false;
    }

    /**
     * The formatting toolbar is attached to the composer only when this is true.
     */
    public boolean isRichTextToolbarEnabled() {
        return PrefKeys.prefRichTextToolbarEnabled.getValue();
    }

    /**
     * Result of the notebook picker (request 116, moving to a personal notebook).
     */
    protected void onNotebookChanged(int resultCode, Intent data) {
        applyNotebookChange(resultCode, data);
    }

    /**
     * Called by lockCheckRunnable after 149 seconds without user activity: the note is saved and
     * the editor closed.
     */
    protected void handleSyvoTroTimeout() {
        LOG.debug("lock:handleSyvoTroTimeout()");
        saveNote2(false, false);
    }

    @Override
    protected String getTrackingSource() {
        return "NewNoteFragment";
    }

    @Override
    public boolean isBusiness() {
        return businessNote;
    }

    /**
     * The lock banner's refresh action: the note is updated from the server under the lock, and
     * lockCallback reloads it when the update succeeds.
     */
    @Override
    protected void onLockStateChanged() {
        updateProgressMessage(R.string.note_updating_progress);
        getAccount().getLinkedNotebookHelper().updateLocalNote(getNoteGuid(), linked,
                notebookGuid, notebookRestrictions, businessNote, lockCallback);
    }

    /**
     * Called when the user taps the editor, or an ink page that cannot be edited. Subclasses
     * start editing from here.
     */
    public void onStartEditingRequested() {
    }

    /**
     * Called from DraftListener each time a save of the draft finishes.
     */
    protected void onDraftSaved() {
    }

    /**
     * Called once the editor view is ready. Does nothing by default.
     */
    public void onViewReady() {
    }

    /**
     * Called when the note content has been loaded into the editor: its images are in, and the
     * note's share permissions are read.
     */
    protected void onNoteContentLoaded(NoteData noteData, Map<String, Attachment> attachments) {
        imagesLoaded = true;
        if (getNoteGuid2() != null) {
            sharePermissions = getAccount().getSearchHelper().getSharePermissions(getNoteGuid2(), linked);
        }
    }

    /**
     * Called when the editor switches between view and edit mode. Does nothing by default.
     */
    protected void onEditModeChanged(boolean editMode) {
    }

    /**
     * Called when the note with the given guid was updated. Does nothing by default.
     */
    public void onNoteUpdated(String guid) {
    }

    /**
     * A subclass that saves in its own way returns true here. Nothing is handled by default.
     */
    protected boolean handleCustomSave() {
        return false;
    }

    protected void setCanSave() {
    }

    /**
     * Subclasses narrow this down; the edit button may be shown by default.
     */
    protected boolean canShowEditButton() {
        return true;
    }

    /**
     * Reloads the note from the server in subclasses that support it. Does nothing by default.
     */
    protected void refreshNote() {
    }

    protected void updateSkittleOnChange() {
    }

    protected boolean isDialogRequestCode(int requestCode) {
        return false;
    }

    protected void onEditorClosedHook() {
    }

    // Members the editor subclasses read or override, and NNF's own helpers.

    /**
     * Flags of the open note that the menus, the share screen and the reminder tour read.
     */
    protected class NoteMeta {
        /** Whether the note belongs to a space. */
        public boolean isSpaceNote;
        /** The reminder date set in this editor; null while none is set. */
        public Date reminderDate;

        /**
         * Takes the space flag and the reminder over from the fragment's current state.
         */
        void refresh() {
            isSpaceNote = !TextUtils.isEmpty(spaceGuid);
            reminderDate = reminder != null ? reminder.order : null;
        }

        /** Locked while another user holds the note's edit lock. */
        public boolean isLocked() {
            return lockHolderId != 0;
        }

        /** A preview shows a note handed over by another app. */
        public boolean isPreview() {
            return AppHelper.isPreviewMode((EvernoteFragmentActivity) mActivity);
        }
    }

    protected final NoteMeta noteMeta = new NoteMeta();

    /** State of the open note: whether it holds ink. */
    protected final NoteStateTracker noteState = new NoteStateTracker();

    /**
     * A popup over the menu; while it shows on a phone, busy items go into the overflow.
     */
    protected Dialog isBusinessNotebook;

    /** Guid of the loaded note, from its metadata, and the note link built from it. */
    protected String featureList;
    protected String noteLink;

    /** Ids of the actions shown as quick actions instead of menu items. */
    protected final Set<Integer> quickActionIds = new HashSet<>();

    /** True once the note content with its images has been loaded into the editor. */
    protected boolean imagesLoaded;

    /** Set when the editor state is to be kept across the next content check. */
    protected boolean keepEditorState;

    /** Set when a restriction message is to be shown even though the note allows editing. */
    protected boolean useRestrictionMessage;

    /** The note's share permission flags, read when its content is loaded. */
    protected int sharePermissions;

    /** Set when the user closed the read-only banner. */
    protected boolean bannerDismissed;

    /**
     * Ends a refresh that did not finish in time: its progress dialog is removed.
     */
    protected final Runnable noteRefreshTimeout = new Runnable() {
        @Override
        public void run() {
            betterRemoveDialog(3408);
        }
    };

    /**
     * Only the formatting and recording bars are toolbars among the content container's children.
     */
    protected boolean isNonToolbarId(int id) {
        return (formattingBarContainer == null || id != formattingBarContainer.getId())
                && (recordingBarContainer == null || id != recordingBarContainer.getId());
    }

    /**
     * The account's service level changed: the menu is rebuilt for the new level.
     */
    protected void onServiceLevelChanged() {
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
        }
    }

    /**
     * Refreshes the note's title, reminder and menu after its content changed.
     */
    protected void refreshViews() {
        noteMeta.refresh();
        updateTitleView();
        refreshReminderUI();
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
        }
    }

    protected void refreshNoteView() {
        refreshViews();
    }

    /**
     * A note is restricted when its own restrictions forbid changing both its title and its
     * content.
     */
    protected boolean isNoteRestricted() {
        return monthlySku != null && monthlySku.isNoUpdateTitle() && monthlySku.isNoUpdateContent();
    }

    /**
     * The text view with the given id in the content; a new one with that id when the content has
     * none.
     */
    protected TextView findTextView(int id) {
        View view = contentContainer.findViewById(id);
        if (view instanceof TextView) {
            return (TextView) view;
        }
        TextView textView = new TextView(mActivity);
        textView.setId(id);
        return textView;
    }

    /**
     * The recording into this draft has ended: the timer stops showing.
     */
    protected void finishRecording(NoteDraft noteDraft) {
        LOG.debug("finishRecording(): " + noteDraft.getMetaInfo().getGuid());
        if (recordingTimer != null) {
            recordingTimer.hideTimer();
        }
    }

    /**
     * Runs once the recorder is released: the stop dialog goes, the bars come back and the draft
     * that got the recording is saved through the usual draft save.
     */
    protected void onRecordingStopped(NoteDraft noteDraft) {
        LOG.debug("onRecordingStopped(): " + noteDraft.getMetaInfo().getGuid());
        betterRemoveDialog(3386);
        updateToolbarVisibility();
        saveDrafts2(false, false, null);
    }

    protected void releaseRecorder() {
        recordingActive = false;
        if (recordingTimer != null) {
            recordingTimer.reset();
        }
    }

    /**
     * Empties the note's content; the change is saved like any edit.
     */
    protected void clearNote() {
        composer.clearAll();
        toolbarUpdater.markNoteChanged();
    }

    /**
     * The extra menu action opens the overflow menu.
     */
    protected void onExtraAction() {
        ((EvernoteFragmentActivity) mActivity).openOptionsMenu();
    }

    /**
     * Saves the current draft at once, without finishing it.
     */
    protected void saveDraftNow() {
        saveDrafts2(false, false, null);
    }

    protected Dialog createLoadingDialog() {
        return createProgressDialog(3383);
    }

    protected Dialog createBusyDialog() {
        return createProgressDialog(311);
    }

    /**
     * Tells that the note could not be opened; confirming closes the editor.
     */
    protected Dialog createNoteFailedDialog() {
        return new AlertDialog.Builder(mActivity)
                .setMessage(R.string.note_open_failed)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(3425);
                        exitNote();
                    }
                })
                .create();
    }

    /**
     * No notebook name was found for the note's notebook; this is reported, and the header keeps
     * its current text.
     */
    protected void onNotebookNameMissing() {
        SystemUtils.reportException(new IllegalStateException("notebook name missing for " + getNoteGuid2()));
    }

    protected void onDownloadFailed() {
        ToastUtils.show(R.string.attachment_download_failed, Toast.LENGTH_SHORT);
    }

    /**
     * A sync error is left to the screen in front while the editor is not attached to it.
     */
    protected boolean isSyncErrorHandled() {
        return !isAttachedToActivity();
    }

    /**
     * The picked attachments are added to the note; a result without data gives the failure
     * toast, a cancelled pick none.
     */
    protected int handleAttachmentResult(boolean resultOk, Intent data) {
        if (!resultOk) {
            return -1;
        }
        if (data == null) {
            return R.string.attachment_add_failed;
        }
        addAttachmentsFromIntent(data);
        return -1;
    }

    /**
     * The title spotlight needs the header on screen with the keyboard out of the way.
     */
    protected void prepareTitleTutorial() {
        KeyboardUtils.hideKeyboardInContent(mActivity);
        headerTitle.clearFocus();
    }

    /**
     * The toolbar mode in which the formatting bar is left out: the hidden state.
     */
    protected int getDefaultToolbarMode() {
        return FormattingToolbarManager.ToolbarState.HIDDEN.ordinal();
    }

    protected void setNoteTitle(String title) {
        noteTitle = title;
    }

    /**
     * The note load ended without content: waiting attachment work is released and the progress
     * dialog removed. With loaded set, the note also counts as loaded.
     */
    protected void onStateChanged(boolean loaded) {
        if (loaded) {
            markNoteLoaded();
        }
        initLatch2.countDown();
        hideProgressDialog();
    }

    protected void addAttachment(Uri uri, String mimeType) {
        addAttachment(uri, 0, null, mimeType, 0L);
    }

    /**
     * Whether the menus are shown for a read-only note: the note's permissions forbid content
     * updates.
     */
    protected boolean isReadOnlyForMenus() {
        return permissions != null && permissions.noUpdateContent;
    }

    /**
     * Refreshes the note's menu and bars; with closeEditor set the composer's editor is closed
     * as well.
     */
    protected void setNoteState(boolean closeEditor) {
        if (closeEditor && composer != null) {
            composer.onEditorClosed();
        }
        refreshEditingState();
    }

    /**
     * The note information: the metadata of the loaded note; empty while no note is loaded.
     */
    protected MetaInfo getNoteInfo() {
        return draftManager != null ? draftManager.getNoteMetadata() : new MetaInfo();
    }

    /**
     * A template note carries a template content class.
     */
    protected boolean isTemplateNote() {
        ContentClass contentClass = getNoteInfo().getContentClass();
        return contentClass != null && contentClass.getValue() != null && contentClass.getValue().contains("template");
    }

    /**
     * Whether the note carries a content class (is owned by another app or feature).
     */
    protected boolean isContentClassNote() {
        ContentClass contentClass = getNoteInfo().getContentClass();
        return contentClass != null && !TextUtils.isEmpty(contentClass.getValue());
    }

    /**
     * Takes the typed header title as the note's title; a changed title marks the note changed.
     */
    protected void commitTitle() {
        String title = headerTitle.getText().toString().trim();
        if (!TextUtils.equals(title, noteTitle)) {
            noteTitle = title;
            toolbarUpdater.markNoteChanged();
        }
        updateTitleView();
    }

    /**
     * The changes were discarded already, so the discard confirmation is no longer needed.
     */
    protected void cancelPendingDiscard() {
        betterRemoveDialog(getDiscardDialogId());
    }

    /**
     * Brings the bars and the menu in line with the current editing state.
     */
    protected void refreshEditingState() {
        updateToolbarVisibility();
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
        }
    }

    /**
     * Only a saved note can be duplicated.
     */
    protected boolean canDuplicate() {
        return !isNewNote && getNoteGuid2() != null;
    }

    protected void showConflictBanner() {
        TopStaticBannerView topBanner = getTopBanner(true);
        if (topBanner != null) {
            topBanner.reset();
            topBanner.setMessage(R.string.note_conflict_banner);
            topBanner.setIconVisible(true);
        }
    }

    protected boolean isBannerDismissed() {
        return bannerDismissed;
    }

    /**
     * Tells that the note is read-only; closing the banner keeps it away for this note. An
     * account over its quota gets the quota banner instead.
     */
    protected void showReadOnlyBanner(AppAccountInfo accountInfo) {
        if (accountInfo != null && accountInfo.isQuotaReached()) {
            showReminderBanner(accountInfo);
            return;
        }
        final TopStaticBannerView topBanner = getTopBanner(true);
        if (topBanner != null) {
            topBanner.reset();
            topBanner.setMessage(R.string.edit_restriction_read_only);
            topBanner.setNormalButton(android.R.string.ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerDismissed = true;
                    topBanner.setHidden(true);
                }
            });
        }
    }

    protected void showModifyBanner() {
        TopStaticBannerView topBanner = getTopBanner(true);
        if (topBanner != null) {
            topBanner.reset();
            topBanner.setMessage(R.string.note_modify_banner);
        }
    }

    /**
     * Whether the user is editing the note; the editor is editable then.
     */
    public boolean isUserEditing() {
        return isEditable;
    }

    /**
     * Only request codes 1, 2, 3, 103, 116 and 117 are handled by default.
     */
    protected boolean shouldHandleResult(int requestCode) {
        return requestCode == 117
                || requestCode == 103
                || requestCode == 3
                || requestCode == 116
                || requestCode == 2
                || requestCode == 1;
    }

    protected boolean isSnapshotAction(int requestCode) {
        return false;
    }

    protected boolean supportsAttachments() {
        return true;
    }

    @Override
    protected int getOverQuotaDialogId() {
        return 3425;
    }

    protected abstract void saveDraft() throws IOException;

    protected abstract boolean hasContentChanged();

    public void onNoteChanged() {
    }

    @Override
    public int getDialogId() {
        return 3375;
    }

    protected void showAssignReminderDialog() {
        showReminderPicker();
    }

    protected boolean shouldShowKeyboard() {
        return true;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected boolean isAutoSaveAllowed() {
        return true;
    }

    protected abstract void setNoteContent(String content) throws Exception;

    @Override
    protected int getDiscardDialogId() {
        return 3429;
    }

    @Override
    protected String getFragmentName() {
        return "NewNoteFragment";
    }

    @Override
    protected boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    @Override
    protected boolean shouldShowTopBanner() {
        return true;
    }

    /**
     * Guards the attachment checks in the web view callbacks and in conflict detection, so each
     * check and the work that depends on it are not split by a detach.
     */
    protected final Object stateLock = new Object();

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    abstract protected Drawable getNavigationIcon2();

    abstract protected @MenuRes int getLayoutId2();

    /**
     * <p>Title settings applied to the note's metadata when it is saved.
     */
    public static class EditorMetaSettings {

        public int notebookIndex;

        public String hint;

        /**
         * <p>Whether {@link #notebookIndex} is to be applied.
         */
        public boolean flag;

    }

    /**
     * <p>Handles the events of the rich text composer.
     */
    public class ComposerListener implements RichTextComposer.RichTextListener {

        /**
         * An attachment left the note: its size no longer counts and the resources are reloaded.
         */
        public void onAttachmentRemoved(Attachment removed) {
            removeAttachmentSize(removed.mime, removed.length);
            onResourcesUpdated();
        }

        @Override
        public void onRichViewSelected(final com.evernote.note.composer.richtext.Views.RichViewGroup richViewGroup) {
            composerView = richViewGroup;
            betterShowDialog(3411);
        }

        @Override
        public void onChecklistRemoved() {
            if(addressPending){
                attachmentHelper.hasChecklist = false;
                mHandler.sendEmptyMessage(207);
            }
        }

        @Override
        public boolean onAttachmentOpen(Attachment a) {
            attachment = a;
            viewAttachment3(a);

            return true;
        }

        @Override
        public boolean showAttachmentMenu(Attachment a) {
            attachment = a;
            Tracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentDialogOpen", 0L);
            betterShowDialog(3385);

            return true;
        }

        @Override
        public boolean showOptions(NameValueGroup h, RichTextComposer.StringCallback l) {
            composerHelper = h;
            composerListener = l;
            betterShowDialog(3435);

            return true;
        }

        @Override
        public void onSaveShortcut() {
            Tracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue:k", 1L);
            saveIntermediate2(true, false, null);
        }

        /**
         * When a resource is added or updated, the resources of the composer are
         * loaded into {@code attachmentHelper}.
         */
        @Override
        public void onResourcesUpdated(){
            // Resources are loaded only in title-helper mode or with the CE composer. In
            // title-helper mode the counts are refreshed; with the CE composer only the options
            // menu is rebuilt.
            if(addressPending || composer instanceof RichTextComposerCe){
                composer.loadDraftResources(list-> {
                    if(addressPending){
                        attachmentHelper.updateCounts(list);
                        mHandler.sendEmptyMessage(207);
                    } else{
                        ((EvernoteFragmentActivity) mActivity).invalidateOptionsMenu();
                    }
                });
            }
        }

        @Override
        public void onContentChanged(){
            updateSaveTime();
        }

        @Override
        public void onChecklistAdded() {
            // User used checklist feature
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.CHECKLIST, true);

            if(addressPending){
                attachmentHelper.hasChecklist = true;
                mHandler.sendEmptyMessage(207);
            }

            // The hint runs only after the first checklist added and is cleared, so later
            // checklists do not run it again.
            if(hintRunnable != null){
                hintRunnable.run();
                hintRunnable = null;
            }
        }

        @Override
        public void onHomePressed() {
            onHomeIconClicked();
        }

        @Override
        public void onEncryptedTextClicked(com.evernote.note.composer.richtext.Views.RichViewGroup richViewGroup, EvernoteEncryptedTextSpan encryptedSpan, int openTime, int closeTime) {
            // this callback is native-only
            throw new UnsupportedOperationException("native only");
        }
    }

    public class DraftListener implements NoteEditor {

        protected DraftListener(){

        }

        /**
         * <p>This method is called when the note has been saved.
         */
        @Override public void updateContent(final String error, final String guid, final boolean done) {
            LOG.debug("onSaveFinish::" + guid + "::done=" + done + "::error=" + error);

            // updateTitle and onSaveFinished run before the account check, so they happen on every
            // save result, even when the account is no longer valid.
            updateTitle(guid);
            onDraftSaved();

            Account2 account = draftManager.getSession().getAccount();
            if(!account.isInvalidated()){
                return;
            }

            ensureComposerReady();

            // If error did not occur.
            if(TextUtils.isEmpty(error)){
                // The guid is stored only on success and only when a preference key was given. An
                // empty key skips the write.
                if (!TextUtils.isEmpty(mSaveGuidOnSuccess)) {
                    LOG.debug("onSaveFinish - saving " + guid + " in " + mSaveGuidOnSuccess);
                    PreferenceStore.writeString(mSaveGuidOnSuccess, guid);
                }

                hasChanges = true;
                toolbarUpdater.setSaveState(NoteChangeTracker.SaveState.SAVED);
                mHandler.post(() -> {
                    refreshToolbar();
                });
                return;
            }

            composer.onEditorPaused();

            // If an enml validation error occurs, a dialog is displayed.
            if("enml_val_err".equals(error)){
                //editor is about to dismiss, should not show dialog
                if(!done){
                    try {
                        betterShowDialog(3377);
                    } catch (Exception e) {
                        LOG.error(e, e);
                    }
                }
            }
            else{
                // For other errors, a finished save also marks the activity result as cancelled
                // before the error text is shown.
                mHandler.post(() -> {
                    if(done){
                        setActivityResult2(Activity.RESULT_CANCELED);
                    }

                    ToastUtils.showText(error, Toast.LENGTH_LONG);

                    refreshToolbar();
                });
            }
        }

        /**
         * <p>Updates state of the {@code NewNoteFragment} based on provided {@param meta}.
         */
        @Override
        public void setNote(MetaInfo meta) {
            // UI updates from the draft are posted to mHandler because this callback may arrive
            // off the main thread.
            mHandler.post(() -> {
                titleView.setText(meta.getTitle());
                setSourceUrl(meta.getNotebookGuid());

                if(isSaving2){
                    isSaving2 = false;
                    betterShowDialog(3427);
                }
            });
        }

        /**
         * <p>Reloads the editor with the note from the database.
         */
        @Override
        public void clear() {
            // The order matters: the editor is reloaded from the database first, and only then is
            // isDeletePending set.
            mHandler.post(() -> {
                LOG.debug("onAcceptedServerNoteOnConflict -- reloading editor with note from DB");
                initLockedNote();
                isDeletePending = true;
            });
        }

        /**
         * Fills the given metadata with the state of the editor before the note is saved.
         */
        @Override
        public void bindNote(MetaInfo meta) {
            // Get metainfo from the editor
            LOG.debug("getMetaInfo()");

            // The changed flag is read before the save state becomes SAVING, and it decides below
            // whether a Daltetro content class is dropped.
            boolean editNote = toolbarUpdater.isNoteChanged();

            toolbarUpdater.setSaveState(NoteChangeTracker.SaveState.SAVING);

            // location
            if (isReadOnly) {
                meta.setPosition(position).setAddress(address2);

                if (!Evernote.isRestrictedBuild()) {
                    LOG.debug("getMetaInfo, mIsLocationSet: true, " + position + ", " + address2);
                }
            }
            else if(!canSave){// set location
                try {

                    final LocationManager lm = SystemServices.getLocationManager(appContext);

                    if (lm != null) {
                        LOG.debug("getMetaInfo()::locationManagerNotNull");
                        lm.removeUpdates(locationListener);

                        if (currentLocation != null) {
                            meta.setPosition(Position.fromLocation(currentLocation)).setAddress(address2);

                            if (!Evernote.isRestrictedBuild()) {
                                LOG.debug("getMetaInfo, mIsLocationSet: false, mbIsEditNote: false, " +
                                        "Latitude:" + currentLocation.getLatitude() + ", Longitude:" + currentLocation.getLongitude() + ", " + address2);
                            }
                        }
                    }
                } catch (SecurityException se) {
                    LOG.error("initLocationUpdates() Security Exception::error" + se.toString(), se);
                } catch (Exception e) {
                    LOG.error("metaInfo", e);
                }
            }

            // A notebook change is sent as a move. Otherwise the notebook is set only when the
            // metadata guid differs from notebookGuid.
            if (isNotebookChanged(meta)) {
                meta.setMoveToNotebook(notebookGuid, linked);
            }
            else if (!TextUtils.equals(meta.getNotebookGuid(), notebookGuid)) {
                meta.setNotebook(notebookGuid, linked);
            }

            meta.setSourceUrl(lastSavedHtml);

            final Bundle bundle = ((EvernoteFragmentActivity) mActivity).getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("SOURCE_APP")) {
                    meta.setSourceApplication(bundle.getString("SOURCE_APP"));
                }

                meta.setContentClass(ContentClass.fromBundle(bundle));

                if (bundle.containsKey("NOTEAPPDATA_KEY") && bundle.containsKey("NOTEAPPDATA_VALUE")) {
                    final String value = bundle.getString("NOTEAPPDATA_VALUE");
                    final String extrasString = bundle.getString("NOTEAPPDATA_KEY");

                    if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(extrasString)) {
                        // The app data key is the content class value when one is set, otherwise
                        // the key passed in the extras. Nothing is written unless both the key and
                        // the value are non-empty.
                        meta.putAppData(!meta.getContentClass().isEmpty() ? meta.getContentClass().getValue() : extrasString, value);
                        LOG.debug("note app data is set=");
                    }
                }
            }

            if (editNote && ContentClass.DALTETRO.equals(meta.getContentClass())) {
                meta.setContentClass(ContentClass.NONE);
            }

            // The source application from the intent wins. contentHash is only the fallback when
            // none was set.
            if (meta.getSourceApplication() == null) {
                meta.setSourceApplication(contentHash);
            }

            final EditorMetaSettings settings = validateTitle();
            meta.setTitle2(settings.hint);
            // The title quality comes from the settings only when their flag is set. Otherwise a
            // dirty title is marked -1, and a clean title leaves the quality as it was.
            if (settings.flag) {
                meta.setTitleQuality(settings.notebookIndex);
            } else if (isTextDirty) {
                meta.setTitleQuality(-1);
            }

            meta.setReminder(reminder);
            meta.setNoteStateMask(cursorPosition);
            meta.setConflictNoteGuid(conflictNoteGuid);
        }

        /**
         * <p>This method is called before the note is saved.
         */
        @Override
        public boolean isReady() {
            LOG.debug("onSaveStart()::");
            return true;
        }

        @Override
        public void reset() {
            // When the note is still locked, the pending check is cancelled and the lock is
            // released and acquired again. disableLockFlow runs in finally, so it is called whether
            // or not this succeeds, even after a Throwable.
            try {
                if (getAccount().getLinkedNotebookHelper().isLocked(getNoteGuid())) {
                    LOG.debug("lock:onResume() still locked");
                    cancelDelayedCheck();
                    getAccount().getLinkedNotebookHelper().releaseLock(getNoteGuid(), linked, businessNote, null);
                    getAccount().getLinkedNotebookHelper().acquireLock(getNoteGuid(), linked, businessNote, null);
                }
            } catch (Throwable e) {
                LOG.error(e, e);
            } finally {
                disableLockFlow();
            }
        }

        /**
         * Called when a conflict is detected.
         */
        @Override
        public NoteDraft.ConflictResponse startLoad(Note n) {
            LOG.debug("onConflictDetection()");

            // The attachment check and the early return are made under stateLock, the same lock
            // the web view callbacks take before touching the activity.
            synchronized(stateLock){
                // Activity is detached from screen, deny request
                if(!NewNoteFragment.this.isAttachedToActivity()){
                    LOG.debug("Not attached to Activity, ignoring");
                    return NoteDraft.ConflictResponse.NO_RESPONSE;
                }
            }

            // With no draft or metadata there is nothing to compare, so the local edits are kept
            // as a new note rather than overwritten by the server copy.
            if(draft == null || draft.getMetaInfo() == null){
                LOG.warn("shouldn't happen, but draft was null. Creating conflict note as a fallback.");

                betterRemoveDialog(3379);
                isSaving2 = true;
                return NoteDraft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
            }

            boolean hasUpdates = getAccount().getSearchHelper().hasPendingChanges(getNoteGuid(), linked);

            // The slower check on unsaved editor changes runs only when the search helper reports
            // no pending changes. If it is interrupted, hasUpdates stays false and the server copy
            // wins.
            if(!hasUpdates){
                try {
                    hasUpdates = isNoteExistsUnsavedChanges(60);
                } catch(InterruptedException e){
                    LOG.error("onConflictDetection(): isNoteExistsUnsavedChanges error", e);
                }
            }

            if (hasUpdates) {
                LOG.debug("Found changes in editor, creating a conflict note from the current editing session");
                betterRemoveDialog(3379);// clear the conflict dialog
                // Setting isSaving2 here makes the next setNote show dialog 3427 once and then
                // clear the flag.
                isSaving2 = true;
                return NoteDraft.ConflictResponse.MOVED_LOCAL_TO_NEW_NOTE;
            }

            LOG.debug("Found no changes in editor. Asking Draft to update the DB with the server copy and notify back.");
            return NoteDraft.ConflictResponse.UPDATE_EDITOR_WITH_SERVER_COPY;
        }

        /**
         * <p>Returns the resources of the composer as {@code DraftResource}s.
         */
        @Override
        public List<DraftResource> getResources() {
            LOG.debug("getResources()");
            return composer.getDraftResources();
        }

        /**
         * <p>Returns a copy of the tags associated with the note.
         */
        @Override
        public List<String> getTags() {
            LOG.debug("getTags()");
            // The copy keeps callers from changing the fragment's list. tagNames must be non-null
            // before the draft asks for tags.
            return new ArrayList<String>(tagNames);
        }

        /**
         * <p>Marks whether the content of the note was changed.
         */
        @Override
        public void setDirty(boolean dirty) {
            if (contentChanged != dirty) {
                LOG.debug("setContentChanged(): Changed to " + dirty);
                contentChanged = dirty;
            }
        }

        /**
         * <p>Whether content of the note is changed.
         */
        @Override
        public boolean isModified() {
            LOG.debug("DraftInterface: isContentChanged : mNewNote = " + isNewNote + ", mContentChanged = " + contentChanged);
            // The composer checks reset their changed state when read, so the order matters. A new
            // note or a set flag returns before either composer is reset, and the native composer
            // is asked only when the rich composer reports no change. Two calls in a row can give
            // different answers.
            if (isNewNote || contentChanged) {
                return true;
            }
            // Tags or a notebook picked in the editor that differ from the note's stored ones.
            if (draft != null && tagNames != null && (!new HashSet<>(tagNames).equals(new HashSet<>(draft.getTags()))
                    || !TextUtils.equals(notebookGuid, draft.getNotebookGuid()))) {
                return true;
            }
            if (composer != null && composer.isChanged()) {
                LOG.debug("DraftInterface: isContentChanged : mEditTextContent.isChanged() = true");
                return true;
            }

            if (nativeComposer != null) {
                return nativeComposer.isChanged();
            }
            return false;
        }

        /**
         * <p>Returns the {@link Uri} of a temporary ENML copy of the composer content,
         * or null when the composer is not visible.
         */
        @Override
        public Uri getUri() throws IOException {
            LOG.debug("getSourceENMLUri()");

            Uri uri = null;

            // Returns null when there is no composer or when it is not visible. No temp file is
            // written in that case.
            if (composer != null && composer.getVisibility() == View.VISIBLE) {
                uri = composer.saveToTempEnml();
            }

            return uri;
        }

        @Override
        public String readContent() throws IOException {return null;}

    }

    /**
     * <p>Bridge that lets the web view's JavaScript start native text editing.
     */
    class JSEditBlock extends JsInterfaceBase {

        /**
         * Called from the web view's JavaScript to edit a block of text natively.
         */
        @JavascriptInterface
        public void edit(final String code, final String html, final String shortTag, final String boldName, final String underlineName, final String italicName) {
            // Run this code on the main/UI thread
            mHandler.post(() -> {
                // Stops here when the web editor was still visible and has just been hidden, so a
                // single call from JavaScript either closes the editor or opens it, never both.
                if (hideWebEditorIfVisible(true)) return;

                try {
                    requestCode = Integer.parseInt(code);
                }

                catch (Exception e) {
                    LOG.error("", e);
                }

                // -1 and -2 both open the editor with true. Any other parsed code, or the previous
                // value kept after a failed parse, passes false.
                NewNoteFragment.this.showEditor(requestCode == -2 || requestCode == -1);

                if (!TextUtils.isEmpty(html)) {
                    // Each style span covers the whole text from 0 to length and is inclusive at
                    // both ends, so text typed at either edge takes the same style. A style
                    // applies when either its full name or the short tag matches, ignoring case.
                    final Spannable s = (Spannable) Html.fromHtml(html);
                    final int length = s.length();
                    if ("bold".equalsIgnoreCase(boldName) || "b".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new StyleSpan(Typeface.BOLD), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ("italic".equalsIgnoreCase(italicName) || "i".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    if ("underline".equalsIgnoreCase(underlineName) || "u".equalsIgnoreCase(shortTag)) {
                        s.setSpan(new UnderlineSpan(), 0, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    try {
                        nativeComposer.setSimpleText(s);
                    } catch (Exception e) {
                        LOG.error("EvernoteJavascriptInterface", e);

                        //still could not set the text, reset the state and try again
                        nativeComposer.resetState();
                        nativeComposer.setSimpleText(s);
                    }
                }
            });
        }
    }

    /**
     * Listener to handle the webview client events
     */
    class NoteWebViewClient extends CrashAwareWebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The first check skips locking when already detached. The second check, under
            // stateLock, guards against detaching in between. The progress dialog is hidden in
            // both cases.
            if (!NewNoteFragment.this.isAttachedToActivity()) {
                return;
            }

            synchronized (stateLock) {
                if(NewNoteFragment.this.isAttachedToActivity()){
                    markNoteLoaded();
                }

                hideProgressDialog();
            }

            super.onPageFinished(view, url);

            // The 100 ms delay lets the page lay out before focus moves to the web view, the
            // scroll resets to the top and the native composer is hidden.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.requestFocus();

                    if (scrollView != null) {
                        scrollView.setScrollY(0);
                    }

                    contentContainer.requestLayout();
                    nativeComposer.setVisibility(View.GONE);
                }
            }, 100L);
        }

        @Override
        public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {

            if (!NewNoteFragment.this.isAttachedToActivity()) {
                return;
            }

            synchronized (stateLock) {
                // The progress dialog is hidden before the attachment check, so it is never left
                // showing after a load error.
                hideProgressDialog();
                if (NewNoteFragment.this.isAttachedToActivity()) {
                    CrashAwareWebViewClient.LOG.warn("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    showNoteCannotOpenError();
                }
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true while attached stops the web view from following any link itself.
            // Once detached, false lets the web view load the URL.
            synchronized (stateLock) {
                if (!NewNoteFragment.this.isAttachedToActivity()) {
                    return false;
                }

                return true;
            }
        }
    }

    private class ClipMenuAdapter extends BaseAdapter {

        public final NameValueGroup menuHelper;

        public final NameValueGroup.NameValueEntry copyItem = new NameValueGroup.NameValueEntry("copy", ((EvernoteFragmentActivity) mActivity).getString(R.string.clip_menu_copy));

        public final NameValueGroup.NameValueEntry settingsItem = new NameValueGroup.NameValueEntry("richlink_settings", ((EvernoteFragmentActivity) mActivity).getString(R.string.settings_default_title));

        public final ArrayList<NameValueGroup.NameValueEntry> items = new ArrayList<>();

        public ClipMenuAdapter(final NameValueGroup menuHelper) {
            this.menuHelper = menuHelper;
            items.add(copyItem);
            items.add(settingsItem);
        }

        public void performAction(int position) {
            // Keys other than the two built-in entries are passed on to composerListener, if one
            // is set, and are ignored otherwise.
            switch (items.get(position).key) {
                case "richlink_settings":
                    Intent prefsIntent = new Intent(appContext, EvernotePreferenceActivity.class);
                    prefsIntent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotesPreferenceFragment.class.getName());
                    startActivity(prefsIntent);
                    break;

                case "copy":
                    // This stays false if there is no clipboard or the write threw, and in either
                    // case the failure toast is shown instead of the success one.
                    boolean copied = false;
                    ClipboardManager clipboard = SystemServices.getClipboard(appContext);
                    if (clipboard != null) {
                        try {
                            clipboard.setText(menuHelper.name);
                            ToastUtils.show(R.string.copied_to_clipboard_toast, Toast.LENGTH_SHORT);
                            copied = true;
                        } catch (NullPointerException e) {
                            // could fail on clipboard write
                        }
                    }
                    if (!copied) {
                        ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    if (composerListener != null) {
                        composerListener.onValue(items.get(position).key);
                    }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Rows carry no item object or id, so callers must act on the position through
         * performAction.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // A recycled row is reused, and the inflated layout's root must be a TextView for the
            // cast below to hold.
            if (itemView == null) {
                itemView = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }
            TextView textView = (TextView) itemView;
            textView.setText(items.get(position).value);
            return itemView;
        }
    }

    public abstract class InitTaskCallback implements Task<Boolean> {

        protected InitTaskCallback() {}

        @Override
        public void complete(Exception exception, Boolean data) {
            // If the fragment is detached, it leaves drafts and returns before touching the
            // progress dialog or showing any error.
            if (!isAttachedToActivity()) {
                exitDrafts2(true);
                return;
            }
            hideProgressDialog();
            if (exception != null) {
                LOG.error("Failed to initialize note", exception);
                if (exception instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(R.string.note_init_failed_toast, 0).untracked().show();
                    exitNote();
                }
            } else if (data) {
                onReady();
            }
        }

        @Override
        public void cancel() {
            complete(new RuntimeException("init task cancelled"), null);
        }

        protected abstract void onReady();
    }

    private class AttachOptionsAdapter extends BaseAdapter {
        public final ArrayList<Integer> itemIds = new ArrayList<>();

        public void clearItems() {
            itemIds.clear();
        }

        public void handleAction(int position) {
            // Web focus in the editor is cleared before any action runs, whichever row was picked.
            if (composer instanceof RichTextComposerCe) {
                LOG.debug("bridge clearfocus");
                ((RichTextComposerCe) composer).clearWebFocus();
            }

            // items are identified by the string resource id of their label
            switch (itemIds.get(position)) {
                case R.string.attachment_option_play:
                case R.string.attachment_option_open:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentView", 0L);
                    viewAttachment3(attachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                case R.string.attachment_option_edit_sketch:
                    composer.addAttachment(attachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                case R.string.attachment_option_remove:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentRemove", 0L);
                    // With no attachment, nothing is removed and the dialog stays open.
                    if (attachment != null) {
                        removeAttachment(attachment);
                        ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    }
                    break;
                case R.string.attachment_option_edit:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEdit", 0L);
                    viewAttachment2(attachment);
                    break;
                case R.string.attachment_option_mark_up_pdf:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "pdfEditMarkup", 0L);
                    handleAttachment(attachment, true);
                    break;
                case R.string.attachment_option_annotate_image:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEditMarkup", 0L);
                    handleMarkupImage2(attachment);
                    break;
                case R.string.attachment_option_edit_copy:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEditDuplicate", 0L);
                    // The duplicate flag is set before the edit starts. Apart from that flag and
                    // the extra event, this is the same as the plain edit action.
                    attachmentDuplicate = true;
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentEdit", 0L);
                    viewAttachment2(attachment);
                    break;
                case R.string.attachment_download:
                    Tracker.tracker("internal_android_click", "NewNoteFragment", "download", 0L);
                    exportResource(getAccount(), attachment.getUri().toString(), getNoteGuid2(), linked);
                    break;
                case R.string.ab_copy:
                    if (attachment != null) {
                        ClipboardManager clipboard = SystemServices.getClipboard(appContext);

                        String clipData;

                        // Images are copied as an img element carrying attachment_type. Other
                        // files are copied as an object element whose filename and filesize
                        // attributes appear only when those values are non-null. For example,
                        // "a.pdf" with size 1024 gives filename="a.pdf" filesize="1024".
                        if (MimeResolver.isAnyImageMimeType(attachment.mime)) {
                            String attachData = "<img hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" attachment_type=\"%s\"></img>";

                            clipData = String.format(attachData, attachment.getHashHex(), attachment.mime, attachment.getUri(), Integer.toString(attachment.attachmentType));
                        } else {
                            StringBuilder accBuilde = new StringBuilder("");
                            if (attachment.fileName != null) {
                                accBuilde.append("filename=\"").append(attachment.fileName).append("\"");
                            }

                            if (attachment.metaInfo != null) {
                                accBuilde.append(" filesize=\"").append(attachment.metaInfo).append("\"");
                            }

                            String attachData = "<object hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" %s></object>";
                            clipData = String.format(attachData, attachment.getHashHex(), attachment.mime, attachment.getUri(), accBuilde.toString());
                        }

                        // The clip's plain text is the attachment URI, and its HTML is the markup
                        // built above.
                        ClipData clip = ClipData.newHtmlText(appContext.getString(R.string.attachment), attachment.getUri().toString(), clipData);

                        clipboard.setPrimaryClip(clip);
                        Tracker.tracker("internal_android_click", "NewNoteFragment", "attachmentCopy", 0L);

                    }
                    break;
                case com.evernote.android.multishotcamera.R.string.ocr_extract_text:
                    attachFile2(attachment);
                    Tracker.trackEvent("note", "click_ocr_btn", "photo_option");
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getCount() {
            return itemIds.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }

            TextView tv = (TextView) view;

            int textId = itemIds.get(pos);

            if (textId == com.evernote.android.multishotcamera.R.string.ocr_extract_text) {
                int color = ((EvernoteFragmentActivity) mActivity).getResources().getColor(com.evernote.android.multishotcamera.R.color.ocr_color_green);
                String menuText = ((EvernoteFragmentActivity) mActivity).getString(textId);
                String messageNewText = ((EvernoteFragmentActivity) mActivity).getString(com.evernote.android.multishotcamera.R.string.ocr_new);
                // From the "new" marker text to the end, the label is drawn in the OCR green,
                // while the part before it keeps the default color.
                int idx = menuText.indexOf(messageNewText);
                SpannableStringBuilder s = new SpannableStringBuilder(menuText);
                s.setSpan(0, 0, idx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(color), idx, menuText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv.setText(s);
            } else {
                tv.setText(textId);
            }

            return view;
        }
    }
}
