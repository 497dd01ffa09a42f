/*
 * Takes a note identity from the launching intent, loads the note's data in stages and shows it
 * either in a web view or, for CONTACT notes, in a card view. handleIntent sets the guid and
 * linked flag, then sends message 107. Message 107 makes sure the note exists locally, 101 builds
 * a new NoteListCursor and swaps it in, and 102 binds the header and calls loadNote. loadNote's
 * background task reads lock, permission, resource and size details, then loadContent shows the
 * card or builds the content URI that loadWebView3 hands to the web view. PageLoadState keeps
 * content hashes so identical content is not reloaded, and most sync broadcasts, lock results and
 * activity results re-enter the same chain by sending 101. Page script reports checkbox toggles,
 * media taps and encrypted blocks through the bridge objects, and pending toggles are written to
 * the draft on pause, on a new intent and before each load.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.Task;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.JsInterfaceBase;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.EditSkittle;
import com.evernote.ui.note.NoteViewState;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittleSwipeTracker;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import view.touch.SimpleGestureListener;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import logging2.TagLogger;
import alnemex.ContentClass;
import app.note.persist.DraftNote;
import notesource.NoteDraftSource;
import app.note.persist.EditLockManager;
import app.syvotro.SyvoTroManager;
import app.syvotro.NoteSyncResult;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.client.Account2;
import com.evernote.client.NotebookFlags;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.ReadOnlyBanner;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import app.db.SdCardManager;
import app.note.persist.DraftEditHelper;
import app.syvotro.NoteSyncHelper;
import alnemex.ExternalAppTarget;
import note.merge.NoteMerger;
import io.reactivex.functions.Function;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import account3.NotebookRestrictions;
import account3.Note;
import android.database.Cursor;
import android.os.Message;
import android.view.LayoutInflater;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import com.evernote.Evernote;
import com.evernote.audio.AudioPlayerUI;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.provider.NoteFileCache;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.Log2;
import com.evernote.util.MimeResolver;
import app.account.AnimationUtils2;
import flags.PermissionFlags;
import app.notes.nav.CeNavigation;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import com.evernote.util.MimeResolver;
import app.notes.NoteLinkUtils;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import account3.NoteRestrictions;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.text.Html;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.context.RelatedContentManager;
import com.evernote.android.edam.note.repair.RepairDialog;
import com.evernote.ui.tablet.NoteViewActivity;
import com.evernote.util.DialogHelper;
import com.evernote.util.ViewUtils;
import app.note.persist.NoteDraft;
import model.codes.SharePrivilege;
import notesync.NoteReloader;
import android.view.ViewStub;
import androidx.annotation.StringRes;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.publicinterface.PublicNoteUrl;
import notesource.IntentParser;
import java.util.Optional;
import android.view.ContextMenu;
import android.view.MenuInflater;
import app.errors.AppException;
import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import app.daltetro.PageView2;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import java.util.ArrayList;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import com.evernote.client.BaseSession;
import com.evernote.client.StorageMigrationJob;
import com.evernote.provider.EvernoteProvider;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.util.ActivityTracker;
import com.evernote.util.UriFileUtils;
import android.view.KeyEvent;
import java.util.Arrays;

/**
 * Single-note viewer that loads the note into an EvernoteWebView and handles its attachments,
 * audio, gallery, editing and saved state. Its receivers and downloads are tied to the fragment
 * lifecycle below.
 *
 * Shows a single note in an EvernoteWebView and bridges it to page JavaScript. The
 * JavaScript-facing classes below run on the WebView's bridge thread, so shared state is guarded
 * by syncLock or the fragment's own monitor.
 */
public class NoteViewFragment extends SingleNoteFragment
        implements EvernoteWebView.ScrollListener {

    /**
     * Result of downloadResource's background step: the resolved note resource URI, its file name
     * and its size in bytes. The task returns null instead of an instance when the resource
     * descriptor could not be opened or any step threw, and onPostExecute treats that as a missing
     * resource.
     */
    private class LoadResult {

        public Uri uri;

        public String title;

        public long size;

    }

    // Once the page is mostly loaded, initialize the checkbox blocks of the note
    class ProgressChromeClient extends WebChromeClient {

        /**
         * Called many times while a page loads. Once progress passes 25 it asks the page to set up
         * its checkbox blocks. The call runs under syncLock, the same lock onDestroy holds while
         * tearing down the web view, so the exit flag and webView are checked together. It only
         * fires when the note's content may be updated and the note helper's total resource size
         * text is empty.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }

            // This is a threshold, not a single value. Every later progress callback above 25
            // repeats the call, so progress values 30, 60 and 100 would each run
            // initCheckBoxBlocks in the page.
            if (newProgress > 25) {
                synchronized(syncLock) {
                    if (!mbIsExited && checkBoxEnabled && TextUtils.isEmpty(noteHelper.getTotalResourceSize(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * One encrypted block reported by the page. It holds the ciphertext, the block's index in the
     * page, an optional hash used by the password prompt, and a flag (set when the cipher is AES)
     * that makes onTitleConfirmed use decryptAlternate. decryptedContent is filled after a
     * successful decrypt and handed back once by getDecryptedContent.
     */
    class ResourceInfo {
        public String decryptedContent;
        public String encryptedContent;
        public int index;
        String hash;
        public boolean checked;

        ResourceInfo(String enc, int i, String hash, boolean checked) {
            encryptedContent = enc;
            index = i;
            this.hash = hash;
            this.checked = checked;
        }
    }

    /**
     * Collects checkbox toggles from the page, keyed by checkbox index, so the last state for each
     * index wins. checkedBlockId is set to the note guid each time a web load is issued, and
     * syncCheckBoxState writes only when this map is non-empty and that id is set. reset clears
     * both, which discards toggles not yet copied.
     */
    class JSCheckBoxBlockInterface extends JsInterfaceBase {

        /**
         * Written on the JavaScript bridge thread inside this object's synchronized methods. It is
         * read in syncCheckBoxState, which locks this same object, so a copy is never taken
         * halfway through a put or clear.
         */
        Map<Integer, Boolean> checkBoxStates = new HashMap<>();

        public String checkedBlockId;

        /**
         * Only logs the count the page reports. States arrive one at a time through
         * changeCheckBox.
         */
        @JavascriptInterface
        public void initCheckBoxBlock(int maxIndex) {
            LOG21.info("initCheckBoxBlock()::maxCount=" + maxIndex);
        }

        /**
         * Ignored unless the note row allows content updates, a helper exists and the permissions
         * don't forbid updates, so a read-only note never builds up pending writes. Toggling the
         * same index twice keeps only the last value: index 3 set to true and then to false stores
         * false.
         */
        @JavascriptInterface
        public synchronized void changeCheckBox(int index, boolean checked) {
            if (checkBoxEnabled && noteHelper != null && !permissions.noUpdateContent) {
                checkBoxStates.put(index, checked);
            }
        }

        /**
         * Drops pending toggles without writing them. syncCheckBoxState calls it right after
         * starting its write, and each web load calls it in onPreExecute before the page can
         * report new toggles.
         */
        @JavascriptInterface
        public synchronized void reset() {
            checkedBlockId = null;
            checkBoxStates.clear();
        }
    }

    /**
     * Lets the page pad its content so the text doesn't sit under the floating edit control or the
     * header frame. Heights are converted from device pixels to CSS pixels by dividing by the
     * display density: a 168 px skittle at density 3.0 reports 56, and the cast to int drops any
     * fraction.
     */
    class JSNotePaddingInterface extends JsInterfaceBase  {

        @JavascriptInterface
        public int getBottomPadding() {
            return (int)(editSkittle.getHeight()/displayDensity);
        }

        @JavascriptInterface
        public int getTopPadding() {
            return (int)(contentFrame.getHeight()/displayDensity);
        }

        @JavascriptInterface
        public void onScroll() {
        }

    }

    /**
     * Lets page script branch on the device's API level.
     */
    class JSSDKVersionInterface extends JsInterfaceBase {

        @JavascriptInterface
        public int getSdkVersion() {
            return Build.VERSION.SDK_INT;
        }

    }

    // Tags for logging
    protected static final TagLogger LOG = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    /**
     * Broadcast action whose extras carry the markup source and result URIs. markupReceiver copies
     * them into sourceUri and pendingUri, and it is registered only between onStart and onStop.
     */
    public static String ACTION_BEGIN_MARKUP = "com.obnevio.scannable.action.BEGIN_MARKUP";

    /**
     * Extra names markupReceiver reads for the source URI and the result URI.
     */
    public static String srcUriExtra = "srcUri";

    public static String resultUriExtra = "resultUri";

    protected View bizCardView;

    /**
     * Restored from SI_DISPLAYED_DIALOG in onCreate. onCreate reshows the dialog only for values
     * above zero that handleMenuItem accepts for this fragment; -1 means no dialog was showing.
     */
    protected int displayedDialogId;

    protected boolean linkedNotebookFlag;

    protected boolean overlayAttached;

    /**
     * Set to true once the current page has finished or failed, under syncLock. It is volatile
     * because web view callbacks write it while onConfigurationChanged reads it. loadWebView3 sets
     * it back to false before each new load.
     */
    protected volatile boolean animating;

    private ViewGroup bottomPanel;

    /**
     * When set, the first page finish or load error clears it and hides the button row. While it
     * is set and animating is still false, onConfigurationChanged redraws the loading state.
     */
    protected volatile boolean animationPending;

    /**
     * A running fade. updateOverlay and onConfigurationChanged cancel it and clear the field
     * before they change visibility, so an old fade can't undo the new state.
     */
    private Animation fadeAnimation;

    protected ImageView iconView;

    protected TextView textView;

    protected View contentView;

    protected ViewGroup buttonRow;

    protected ViewGroup bizCardContainer;

    /**
     * Holds the web view's latest vertical scroll offset, as set at the start of
     * onWebViewScrolled.
     */
    int retryCount;

    private MessageInviteInfo messageInviteInfo;

    private AudioController audioPlayer;

    /**
     * Set by onReceivedError and cleared at the start of each load and by resetLoadState. It
     * decides whether the button row stays visible when the page finishes and when its first
     * layout arrives.
     */
    protected boolean hasLoadError;

    /**
     * Created in onResume only when the activity asked to dismiss the keyguard, and unregistered
     * in onDestroy. A non-null value also marks that the keyguard flag was added, so onResume
     * doesn't register a second receiver.
     */
    private BroadcastReceiver screenOffReceiver;

    protected ViewGroup contentContainer;

    /**
     * The guid last counted as a page view. onResume sends a new page view only when the shown
     * guid differs from this one.
     */
    private String lastGuid;

    protected EditSkittle editSkittle;

    /**
     * A running total computed by loadResourceInfo. It starts at attachmentPosition when the note
     * can't be edited, or at 0 otherwise, and then adds the length of each resource that isn't
     * cached.
     */
    private long lastModifiedTime;

    protected SlideOutLayout slideLayout;

    private SkittleSwipeTracker scrollHelper;

    /**
     * Taken from the note row's canUpdateContent at the end of the load task. It gates checkbox
     * recording, the edit skittle, composer editing and attachment editing.
     */
    protected boolean checkBoxEnabled;

    private LinearLayout buttonRow2;

    /**
     * Screen density, read once in createContentView and used to turn pixel heights into the units
     * the page expects.
     */
    protected float displayDensity;

    /**
     * True while dialog 307, the replace-or-append choice for a markup result, is showing or
     * waiting to be shown. onResume recreates the dialog while this is set, and each button or a
     * cancel clears it.
     */
    protected boolean isPendingDialog;

    /**
     * When true, shouldOverrideUrlLoading blocks every navigation in the page. Choosing any
     * context menu item clears it.
     */
    protected boolean canSyncNote;

    /**
     * Together with moveNotebookGuid and moveTitle, holds the note guid, its notebook guid and its
     * title as found by openNotebookPicker or onInfoButtonClicked. handleNotebookResult reads all
     * three and then nulls them. They are saved across recreation only when this one is set.
     */
    protected String moveNoteGuid;

    private View overlayView;

    protected String moveNotebookGuid;

    /**
     * Holds a notebook guid: the own notebook from the intent extras or from loadNoteInfo.
     * syncCheckBoxState passes it as the notebook id for non-linked notes, and updateNoteHeader
     * passes it to the header.
     */
    private String fallbackNoteGuid;

    protected String moveTitle;

    /**
     * sourceUri is the resource being marked up or edited, and pendingUri is the file the editor
     * writes to. Both survive recreation as SRC_URI and RESULT_URI, and the replace and append
     * buttons in dialog 307 consume them and then clear pendingUri.
     */
    protected Uri sourceUri;

    protected Uri pendingUri;

    private boolean canEditNotebook;

    /**
     * Resource parsed from the RESOURCE JSON of a markup result. When present it takes precedence
     * over pendingUri in both the replace and the append path, and both paths clear it afterwards.
     */
    protected DraftResource resultResource;

    /**
     * Last-modified time of the temp copy, taken just before an external editor or the markup
     * screen opened it. A later time on return means the file changed, which is accepted even if
     * the editor returned a non-OK code.
     */
    private long modifiedTimestamp;

    /**
     * Taken from noteHelper.getTaskDueDate when message 102 loads the note. loadResourceInfo uses
     * it as the starting value of lastModifiedTime when the note can't be edited.
     */
    private int attachmentPosition;

    private List<String> names;

    protected EvernoteWebView webView;

    /**
     * Content class of the shown note. CONTACT sends loadContent and showWebContent to the card
     * view instead of the web view. The value is saved with the instance state and restored in
     * createContentView.
     */
    private ContentClass noteSource = ContentClass.NONE;

    /**
     * Guards page-load callbacks against teardown. onDestroy holds it while destroying the web
     * view, and the web view callbacks check mbIsExited under it before touching views.
     */
    protected final Object syncLock = new Object();

    protected final PageLoadState pageLoadState = new PageLoadState();

    private final int fragmentIndex = 30;

    private final JSMediaClickListener mediaClickListener = new JSMediaClickListener();

    //this should never be null
    protected final JSCheckBoxBlockInterface checkBoxInterface = new JSCheckBoxBlockInterface();

    /**
     * Created in initWebView, so it stays null until the web view exists. loadWebView3 initialises
     * it for the note's URI and the EXTRA_KEY search term when needsRefresh2 is set.
     */
    protected JSKeywordSearchInfo keywordSearchInfo = null;

    private final JSNoteDecryptor noteDecryptor = new JSNoteDecryptor();

    /**
     * The one encrypted block waiting for a password. decryptContent sets it only while it is
     * null, so a second block is ignored until this one is cleared by getDecryptedContent, by
     * cancelling the password prompt, or by a decrypt with no block pending.
     */
    protected ResourceInfo attachmentInfo = null;

    /**
     * Stops openNotebookPicker from starting a second lookup. Every early exit clears it, and
     * handleNotebookResult clears it when the picker returns.
     */
    protected volatile boolean changingNotebook = false;

    protected volatile boolean savingNote = false;

    protected final NoteViewState viewState = new NoteViewState();

    protected String pendingAction = null;

    /**
     * The user's fit-to-screen choice from the outline menu item. It takes effect only while
     * fitToScreenPossible holds, as loadWebView3 puts both into the content URI.
     */
    protected boolean fitToScreen = true;

    /**
     * When set, scroll events only keep the header frame in step with the page and skip the swipe
     * handling that collapses the slide layout and the skittle.
     */
    protected boolean isLayoutLocked = false;

    /**
     * Set when the user taps the bottom sync banner. Afterwards checkForRemoteUpdate only hides
     * the banner. It is saved across recreation.
     */
    private boolean bottomBannerDismissed = false;

    /**
     * Set by loadResourceInfo when at least one image resource has no ink signature.
     * updateMenuItem shows the gallery item only while it is true.
     */
    private boolean canEdit = false;

    /**
     * Set once a web load is issued or the card view has rendered, and cleared at the start of
     * loadNote. onResume calls loadNote while it is false, and updateEditSkittle and
     * openAttachment's edit option wait for it to be true.
     */
    protected boolean noteLoaded = false;

    /**
     * Read from FULL_SCREEN_ONLY in the intent. It is also the default for FULL_SCREEN when the
     * intent lacks that extra, so a full-screen-only launch starts full screen.
     */
    protected boolean fullScreenOnly = false;

    protected boolean contentChanged = false;

    protected int scrollY = 0;

    /**
     * Resource URI from the last media tap in the page. handleLinkClick, the context menu actions
     * and startImageMarkup act on it.
     */
    protected String clickedUrl = null;

    protected Integer pendingDialogId = null;

    /**
     * Link target around the tapped media, or null when the page passes nothing or the text
     * 'undefined'. handleLinkClick opens the image context menu when it is set and the gallery
     * when it is null.
     */
    protected String clickedImageUrl = null;

    /**
     * Mime type resolved for the last tap, or the marker 'ink' for an ink resource.
     * onCreateContextMenu uses it to pick which items to show.
     */
    protected String clickedMimeType = null;

    /**
     * Prevents a second note-info lookup while one is running. It is cleared on failure, when the
     * fragment has exited, or when the info screen returns with request 107.
     */
    protected boolean infoLoading = false;

    private boolean evernoteInternalDoc = false;

    protected boolean redo = false;

    /**
     * Sum of the lengths of image resources without an ink signature, computed by
     * loadResourceInfo.
     */
    protected long lastCheckTime = 0L;

    protected boolean modified = false;

    protected boolean readOnlyMode = false;

    private boolean firstLoad = true;

    /**
     * Frame holding the note header above the page. Its height is reported to the page as top
     * padding, and it is scrolled in step with the page by restoreScrollState and
     * onWebViewScrolled.
     */
    protected FrameLayout contentFrame = null;

    /**
     * Receives results of lock operations for this note and posts all view work to mHandler. The
     * checks run in order: a detached fragment returns at once, and an UPDATE_NOTE result then
     * closes progress dialog 313. After that, disabled lock checks, expired auth and a stopped
     * activity each return before any further handling.
     */
    private final SyvoTroManager.LockCallback lockListener = new SyvoTroManager.LockCallback() {
        @Override
        public void onLockResult(final NoteSyncResult result) {
            final SyvoTroManager.LockOperation operation = result.action;
            final SyvoTroManager.LockResult lockResult = result.status;

            if (!isAttachedToActivity()) {
                return;
            }

            // Closed before the lockable check, so the progress dialog opened by onNoteRefreshed
            // goes away even when lock checks are disabled for this note.
            if (operation == SyvoTroManager.LockOperation.UPDATE_NOTE) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        betterRemoveDialog(313);
                    }
                });
            }

            if (!syvoTroState.lockable) {
                LOG.debug("lock:runnable note lockable check disabled");
                return;
            }

            if (lockResult == SyvoTroManager.LockResult.ERROR_EDAM_USER_AUTH) {
                LOG.error("lock: user auth has expired");
                return;
            }

            if (!isActivityRunning()) {
                LOG.debug("lock:runnable activity is not running");
                return;
            }

            LOG.debug("lock:callback called "
                              + operation
                              + " result= "
                              + lockResult
                              + " time = " + System.currentTimeMillis());

            // Done on the callback thread before the UI work is posted.
            updateLockHolder(operation, lockResult, result);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        // Shows who else is viewing the note before the per-operation handling.
                        presenceLayout.setViewers(result.avatars);

                        switch (operation) {
                            case GET_LOCK_STATUS: {
                                if (lockResult == SyvoTroManager.LockResult.SUCCESS) {
                                    // Nobody holds the lock. When isRemoteNewer reports a newer
                                    // server copy, the note is refreshed unless the user chose to
                                    // ignore updates; otherwise only a log line is written.
                                    if (result.isRemoteNewer()) {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                          + ", no user has lock, "
                                                          + "but usn is behind client = "
                                                          + result.localUsn
                                                          + " server =" + result.note.getNoteUpdateSequenceNumber());

                                        if (!syvoTroState.updateLaterDismissed) {
                                            refreshNoteAsync(true);
                                        } else {
                                            LOG.debug("user has dismissed refresh, continue ignoring updates");
                                        }
                                    } else {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                          + ", no user has lock client is up to date");
                                    }
                                    break;
                                }

                                // Permission, not-found and EDAM errors turn off further lock
                                // checks for this note, and other errors are only logged. In both
                                // cases the lock banner is hidden.
                                if (lockResult == SyvoTroManager.LockResult.ERROR_PERMISSION
                                        || lockResult == SyvoTroManager.LockResult.ERROR_NOT_FOUND
                                        || lockResult == SyvoTroManager.LockResult.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation)
                                                      + ", error:"
                                                      + String.valueOf(lockResult)
                                                      + ", disabling lock check");

                                    disableLockFlow();
                                } else {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:" + String.valueOf(lockResult));
                                }

                                hideSyvoTroBanner();
                            }
                            break;

                            case UPDATE_NOTE:
                                betterRemoveDialog(313);

                                if (lockResult == SyvoTroManager.LockResult.SUCCESS) {
                                    // A forced update succeeded, so message 101 rebuilds the
                                    // cursor. A failed update shows a toast and sends another lock
                                    // message.
                                    if (result.forced) {
                                        mHandler.sendEmptyMessage(101);
                                    }
                                } else {
                                    ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                                    sendSyvoTroMessage();
                                }

                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        LOG.error(e);
                    }
                }
            });
        }
    };

    /**
     * Records the source and result URIs that another part of the app announces before markup
     * starts, so onActivityResult can find the output file. Broadcasts that arrive after the
     * fragment detached are ignored.
     */
    BroadcastReceiver markupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!isAttachedToActivity()) {
                return;
            }
            final String action = intent.getAction();
            if (ACTION_BEGIN_MARKUP.equals(action)) {
                final Bundle extras = intent.getExtras();
                sourceUri = Uri.parse(extras.getString(srcUriExtra));
                pendingUri = Uri.parse(extras.getString(resultUriExtra));
            }
        }

    };

    /**
     * clickTask resolves media taps; handleLinkClick cancels the previous one first, so only the
     * latest tap is acted on. onDestroy cancels clickTask and contentTask.
     */
    AsyncTask<String, Void, String> clickTask = null;
    AsyncTask<String, Void, String> contentTask = null;

    /**
     * Time of the last long press passed on to the web view. Presses within one second of it are
     * dropped.
     */
    long lastLongPressNanos = System.nanoTime();

    AsyncTask<Void, Void, String> infoTask = null;
    AsyncTask<Void, Void, String> summaryTask = null;

    AsyncTask<Uri, Void, LoadResult> downloadTask = null;

    AsyncTask<Uri, Void, Uri> markupTask = null;
    AsyncTask<Uri, Void, Uri> exportTask = null;

    AsyncTask<Void, Void, Void> refreshTask = null;

    private final GestureDetector.OnGestureListener gestureListener = new SimpleGestureListener() {

        @Override
        public void onLongPress(MotionEvent e) {
            if (isAttachedToActivity() && webView != null) {
                long now = System.nanoTime();
                // Nanoseconds divided by 1,000,000 gives milliseconds, so a press 1,500 ms after
                // the last one is passed on, and one 800 ms after it is dropped and doesn't move
                // the stored time.
                if ((now - lastLongPressNanos)/(1000 * 1000L) > 1000L) {
                    lastLongPressNanos = now;
                    webView.passOnLongClick2();
                }
            }
            LOG.debug("onLongPress()");
        }

        // Returns false so the tap still reaches the web view after the skittle collapses.
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            LOG.debug("onSingleTapUp()");

            editSkittle.setCollapsed(true);
            return false;
        }

    };

    boolean touchHandled = false;

    protected GestureDetector gestureDetector = null;

    /**
     * The detector's return value decides whether the web view still handles the event itself.
     * gestureDetector must be set before this runs, which initWebView ensures.
     */
    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // delegate all touch events to the gesture detector
            return gestureDetector.onTouchEvent(event);
        }
    };

    /**
     * Reload button in the error row. It triggers a full remote refresh of the note through
     * onNoteRefreshed.
     */
    private final View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.sendEvent("internal_android_click", "NoteViewFragment", "reload", 0L);
            onNoteRefreshed();
        }
    };

    /**
     * Removes any other queued copy of itself before refreshing, so several scheduled refreshes
     * collapse into one run. scheduleDelayedRefresh posts it.
     */
    protected final Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(delayedRunnable);
            refreshNoteAsync(false);
        }
    };

    public NoteViewFragment() {
        super();
    }

    /**
     * Chooses the linked-notes or own-notes table. loadWebView3 appends the note guid to this URI
     * to form the base URI for the load.
     */
    private Uri getNoteContentUri() {
        Uri contentUri = (linked
                          ? ScannableUris.LinkedNotes.linkedNotesUri
                          : ScannableUris.Notes.notesUri);

        return contentUri;
    }

    /**
     * Creates the second button row once; later calls keep the first instance.
     */
    private void ensureButtonRow() {
        if(buttonRow2 == null) {
            buttonRow2 = new LinearLayout(mActivity);
            buttonRow2.setOrientation(LinearLayout.HORIZONTAL);
            buttonRow2.setGravity(Gravity.CENTER_VERTICAL);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);
            buttonRow2.setLayoutParams(lp);
        }
    }

    /**
     * True only while toggles are pending and a web load has set the block id. reset clears both,
     * so this turns false after each flush.
     */
    private boolean hasCheckBoxBlocks() {
        return !checkBoxInterface.checkBoxStates.isEmpty() &&
                !TextUtils.isEmpty(checkBoxInterface.checkedBlockId);
    }

    /**
     * A note counts as clipped when its class is POST_WEB_CLIP, or when it has no class but
     * carries a source URL. Since && binds tighter than ||, the URL test applies only to the NONE
     * case.
     */
    private boolean isClippedContent() {
        return noteSource.equals(ContentClass.POST_WEB_CLIP)
                || noteSource.equals(ContentClass.NONE) && !TextUtils.isEmpty(noteHelper.getNoteUrl(0));
    }

    /**
     * Shows a CONTACT note in a card view. The card is created once, placed in the scroll view
     * under the web view's id and given the title. A background task then reads the draft,
     * collects its resources by content hash and reads its text, and the completion hands both to
     * the card. An exception is reported and toasted, and the activity finishes unless the
     * fragment has exited.
     */
    private void loadBizCardNoteView() {

        if (bizCardView == null) {
            ScrollView parent = contentContainer.findViewById(R.id.view_id_scrollview);
            CardscanBizCardView card = new CardscanBizCardView(mActivity);
            card.setContainingFragment(this);
            card.setId(R.id.view_id_webview);
            card.setViewingMode(true);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                       ViewGroup.LayoutParams.MATCH_PARENT);
            card.setLayoutParams(lp);
            parent.addView(card);
            bizCardView = card;
            saveNoteTitle(linkedNotebookGuid);
        }

        new GenericAsyncTask<DraftNote>(new Task<DraftNote>() {
            Map<String, Attachment> attachments = new HashMap<String, Attachment>();
            String content = null;

            @Override
            public void cancel() {
                setProgressBarVisibility(false);
            }

            @Override
            public DraftNote call() throws Exception {
                // When the note body is not on the device, its stored ENML is cleared while an
                // edit lock is held. The lock is released in finally even if clearing throws.
                if (!getAccount().getSearchHelper().isContentAvailable(getNoteGuid2(), linked)) {
                    try {
                        EditLockManager.getInstance().lockEditing(getNoteGuid2());
                        ProviderUtils.clearEnmlForNote(getAccount(), getNoteGuid2(), linked);
                    } finally {
                        EditLockManager.getInstance().unlockEditing2(getNoteGuid2());
                    }
                }

                DraftNote draftNote = new DraftNote(mActivity,
                                                    getNoteGuid2(),
                                                    linkedNotebookGuid,
                                                    linked,
                                                    0, null,
                                                    getAccount(),
                                                    -1,
                                                    isNoteDeleted(),
                                                    spaceGuid);

                try {
                    attachments = new HashMap<String, Attachment>();
                    // Keeps the first attachment for each content hash, so two resources with
                    // identical bytes map to one entry. The same image attached twice yields a
                    // single key.
                    for (DraftResource dr : draftNote.getResources()) {
                        Attachment attr = new Attachment(mActivity, 0, null, dr);
                        String hash = attr.getHashHex();
                        if (attachments.get(hash) == null) {
                            attachments.put(hash, attr);
                        }
                    }

                    content = new NoteDraftSource(mActivity, draftNote).readText();
                    return draftNote;
                } catch (IOException e) {
                    LOG.error("Error loading biz card note content", e);
                    throw e;
                }
            }

            @Override
            public void complete(Exception exception, DraftNote dn) {

                // A failure, a missing draft or text, or an exited fragment stops here. Only an
                // exception is reported to the user, and the activity finishes only while the
                // fragment is still running.
                if (exception != null || dn == null || content == null || mbIsExited) {
                    if (exception != null) {
                        SystemUtils.reportException(exception);
                        LOG.error("loadBizCardNoteView(): error:", exception);
                        if(!mbIsExited) {
                            ToastUtils.showWithGravity(R.string.operation_failed_toast, Toast.LENGTH_LONG, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                    return;
                }

                ((CardscanBizCardView)bizCardView).setRichText(content, attachments, null, true);

                // The note is marked loaded only after the card has its text, which lets
                // updateEditSkittle act.
                noteLoaded = true;
                updateEditSkittle();
                setProgressBarVisibility(false);
                showWebContent();
            }

        }).execute();
    }

    /**
     * Stores the intent as mIntent. onActivityCreated falls back to the activity's intent only
     * when none was given here.
     */
    public static NoteViewFragment newInstance(Intent intent) {
        NoteViewFragment fragment = new NoteViewFragment();
        fragment.mIntent = intent;
        return fragment;
    }

    /**
     * When the note was opened from a notification, removes its id from the extras and clears the
     * upload counter and inbox lines kept in shared preferences. Bundles without notification_id
     * are left unchanged.
     */
    private void clearNotificationExtras(Bundle bundle) {
        if((bundle == null) || !bundle.containsKey("notification_id")) {
            return;
        }

        // clear notification related extras
        bundle.remove("notification_id");

        PreferenceStore.getPreferences(mActivity.getApplicationContext())
                .edit()
                .remove("upload_count")
                .remove("notification_inbox_lines")
                .apply();
    }

    private void bindReloadButton() {
        contentView.setOnClickListener(reloadClickListener);
    }

    /**
     * Builds the web view once, adds it to its container and exposes the bridge objects under the
     * names the page script calls. The settings enable script and DOM storage, skip the cache for
     * loads, and scale the default font by the system font scale with a floor of 16. The gesture
     * detector, touch listener and scroll listener are attached last.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        webView = new EvernoteWebView(mActivity);
        webView.setId(R.id.view_id_webview);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);

        ViewGroup container = contentContainer.findViewById(R.id.view_id_webview_container);
        container.addView(webView, -1, -1);
        // Tablet layouts add side margins of 30; setMargins takes pixels.
        if (ScreenUtil.isTablet2()) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            lp.setMargins(30, 0, 30, 0);
        }

        keywordSearchInfo = new JSKeywordSearchInfo(getAccount(), mActivity.getContentResolver());

        webView.addJavascriptInterface(noteDecryptor, "NoteDecryptor");
        webView.addJavascriptInterface(checkBoxInterface, "CheckBoxBlockInterface");
        webView.addJavascriptInterface(keywordSearchInfo, "KeywordSearchInfo");
        webView.addJavascriptInterface(mediaClickListener, "MediaClickListener");
        webView.addJavascriptInterface(new JSNotePaddingInterface(), "NotePadding");
        webView.addJavascriptInterface(new JSSDKVersionInterface(), "SDKVersion");

        // Forwards the page's log messages to the debug log.
        class JSBridge extends JsInterfaceBase {

            @JavascriptInterface
            public void log(String message) {
                LOG.debug(message);
            }

        }

        webView.addJavascriptInterface(new JSBridge(), "JSBridge");

        WebSettings webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBlockNetworkImage(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCachePath(getContext().getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        final Resources resources = mActivity.getResources();
        final Configuration configuration = resources.getConfiguration();
        final float fontScale = configuration.fontScale;

        // The default size is scaled by the font scale, rounded, then raised to at least 16. A
        // default of 16 at scale 1.3 gives 20.8, rounded to 21; a default of 12 at scale 1.0 is
        // below the floor and becomes 16.
        final int minFontSize = 16;
        final int defaultFontSize = webSettings.getDefaultFontSize();
        int scaledFontSize = Math.round(defaultFontSize * fontScale);
        scaledFontSize = Math.max(minFontSize, scaledFontSize);
        webSettings.setDefaultFontSize(scaledFontSize);

        webView.setDrawingCacheEnabled(true);
        webView.setWebViewClient(new NoteWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());

        // The detector must exist before the touch listener is set, since the listener passes
        // every event to it.
        gestureDetector = new GestureDetector(mActivity, gestureListener);
        webView.setOnTouchListener(touchListener);

        webView.setOnScrollListener(this);
    }


    private ViewGroup mainContainer;
    private boolean onlyResource;
    private List<String> highlightableImages;
    protected NoteLoadHelper noteLoadHelper;
    protected final ReadOnlyBanner keywordHighlighter = new ReadOnlyBanner();
    protected int contextMenuId;
    protected Integer clickedResourceId;
    private boolean canEditNote;
    AsyncTask<Void, Void, String> fetchTask;

    /**
     * Offered when a resource can be both viewed and edited and no default attachment action is
     * saved. A failure in either choice shows dialog 311 and logs a warning. An empty name falls
     * back to the default title.
     */
    private void showResourceChoiceDialog(final Uri uri, final String name, final String mime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        if (TextUtils.isEmpty(name)) {
            builder.setTitle(mActivity.getString(R.string.attachment_choice_dialog_default_title));
        } else {
            builder.setTitle(name);
        }
        builder.setMessage(R.string.attachment_choice_dialog_message);
        builder.setPositiveButton(R.string.attachment_option_open, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    viewAttachment(uri, mime);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.warn("Failed to open note resource", e);
                }

            }
        });
        builder.setNeutralButton(R.string.attachment_option_edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editAttachment(uri, name, mime);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.warn("Failed to open note resource", e);
                }

            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    // Keeps the content frame scrolled in step with the web view.
    private void restoreScrollState() {
        int scroll = webView.getScrollY();
        // While the page scroll is within the header height, the header follows it when the slide
        // layout is open, and at the very top it also snaps the layout back to rest. Past the
        // header height it follows only once the open layout has settled. With a 200 px header, a
        // scroll of 120 with the layout open moves the header to 120.
        if (scroll <= contentFrame.getHeight()) {
            if (slideLayout.isOpen()) {
                contentFrame.scrollTo(0, scroll);
            } else if (scroll <= 0) {
                contentFrame.scrollTo(0, scroll);
                slideLayout.setImmediateRestState(true, 0, false);
            }
        } else {
            if (slideLayout.isOpen()) {
                if (slideLayout.isSettled()) {
                    contentFrame.scrollTo(0, scroll);
                }
            }
        }
    }

    /**
     * Copies the PDF into a temp file, records the file's time, and opens the markup screen for
     * request 105, passing whether PDF annotation is allowed for the account. Any failure,
     * including the copy, shows a toast. Other types do nothing; the type is lowercased before the
     * comparison.
     */
    private void openPdfForMarkup(final Uri uri, String name, String mimeType) {
        if ("application/pdf".equals(mimeType.toLowerCase())) {
            try {
                Tracker.trackEvent("internal_android_click", "NoteViewFragment", "daltetroPDF", 0L);
                sourceUri = uri;
                pendingUri = AppHelper.createTempFileUri(name, mimeType, true);
                ParcelFileDescriptor pfd = mActivity.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fd = pfd.getFileDescriptor();
                FileInputStream in = new FileInputStream(fd);
                File targetFile = new File(pendingUri.getPath());
                // The stream and the descriptor are closed even when the copy fails.
                try {
                    FileUtils2.copyStreamToFile(in, targetFile);
                } finally {
                    in.close();
                    pfd.close();
                }
                // Taken after the copy, so a file the markup screen doesn't touch reports the same
                // time later and counts as unchanged.
                modifiedTimestamp = FileUtils2.getLastModified(pendingUri);

                Intent intent = new Intent();
                ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
                intent.setClass(mActivity, MarkupPDFActivity.class);
                intent.putExtra("is_evernote_premium", ServiceLocator.features()
                        .isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
                intent.setAction("com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
                intent.setDataAndType(pendingUri, mimeType);
                intent.putExtra("NOTE_GUID", getNoteGuid2());
                startActivityForResult(intent, 105);
            } catch (Exception e) {
                Toast.makeText(mActivity.getApplicationContext(), R.string.no_app_to_edit_attachment, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Starts markup of the tapped image: sourceUri is the tapped resource and pendingUri a new
     * snapshot URI passed as the output extra. On failure pendingUri is cleared so
     * onActivityResult has nothing stale to use.
     */
    private void startImageMarkup() {
        Tracker.trackEvent("internal_android_context", "NoteViewFragment", "daltetro", 0L);
        try {
            Tracker.trackEvent("note", "note_action", "markup", 0L);
            sourceUri = Uri.parse(clickedUrl);
            pendingUri = AppHelper.createSnapshotNoteUri(true);
            Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
            intent.setClass(mActivity, ImageMarkupActivity.class);
            intent.setDataAndType(sourceUri, "image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", pendingUri);
            handleFragmentAction(intent, 103);
        } catch (Exception e) {
            ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_SHORT);
            pendingUri = null;
        }
    }

    /**
     * Picker result for request 3. The note moves only when a different notebook was chosen, using
     * the guid, notebook and title captured before the picker opened. The move fields are cleared
     * on every path.
     */
    private void handleNotebookResult(int resultCode, Intent data) {
        changingNotebook = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            String oldNoteGuid = moveNoteGuid;
            String oldNbGuid = moveNotebookGuid;
            String oldNoteTitle = moveTitle;
            boolean oldLinked = linked;
            String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
            // Choosing the same notebook moves nothing.
            if (!oldNbGuid.equals(nbGuid)) {
                String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                Account2 nbAccount = ServiceLocator.accountManager().getAccountFromIntent(data);
                ActivityRequestHandler requestHandler =
                        new ActivityRequestHandler(mActivity, 828);
                getAccount().getSearchHelper().moveNote(mActivity, oldNoteGuid, oldNbGuid, oldLinked, nbGuid, isLinkedNb,
                        requestHandler, oldNoteTitle, nbTitle, nbAccount);
            }
        }
        moveTitle = moveNoteGuid = moveNotebookGuid = null;
    }

    /**
     * Shows the bottom sync banner when sync is enabled with mode 1 and the note has a newer
     * server copy, unless the user dismissed it. A pending server update already known locally
     * shows the banner at once; otherwise a thread downloads the note and compares usns off the UI
     * thread. With the banner dismissed or sync off, it only hides the banner.
     */
    private void checkForRemoteUpdate() {
        if (!bottomBannerDismissed && getAccount().getAccountInfo().getSyncSettings().getMode() == 1
                && getAccount().getAccountInfo().getSyncSettings().isEnabled()) {
            if (getAccount().getSearchHelper().hasPendingServerUpdate(getNoteGuid2(), linked)) {
                if (!isSearchBarVisible()) {
                    setOverlayVisible(true);
                }
            } else {
                // Compare the server's update sequence number with the local one off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Note edamNote = NoteSyncHelper.getInstance().downloadNote(getAccount(), getNoteGuid2());
                            int currentUsn = getAccount().getSearchHelper()
                                    .getUpdateSequenceNumber(getNoteGuid2(), NoteViewFragment.this.linked);
                            LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " +
                                    (edamNote.getUpdateSequenceNum() > currentUsn));
                            final boolean searchVisible = isSearchBarVisible();
                            // Changes visibility only when the current state disagrees with the
                            // comparison. Banner hidden with server usn 12 above local 10 shows
                            // it; banner shown with equal usns hides it.
                            if (searchVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setOverlayVisible(!searchVisible);
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            LOG.error("checkLowMemoryState: fail", e);
                        }
                    }
                }).start();
            }
        } else {
            if (isSearchBarVisible()) {
                setOverlayVisible(false);
            }
        }
    }

    private void cancelPendingRunnable() {
        mHandler.removeCallbacks(delayedRunnable);
    }

    /**
     * Only for linked notes. Read-only restrictions are applied at once if none are known, then
     * the notebook's restrictions are fetched on a thread. A change, or the first real value,
     * triggers a full refresh and, when the value is non-null, a toolbar refresh on the UI thread.
     */
    private void refreshPermissions() {
        if (linked) {
            final boolean hadBefore = sharingHelper != null;
            if (sharingHelper == null) {
                sharingHelper = NotebookFlags.readOnlyRestrictions();
            }
            // Check if we have more or less permissions now ...
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotebookRestrictions nbHelper = (NotebookRestrictions) PermissionsHelper
                                .getNotebookRestrictions(getAccount(), linkedNotebookGuid).blockingGet();
                        // hadBefore is captured before the placeholder is set, so the first fetch
                        // always counts as a change, even when it equals the read-only
                        // placeholder.
                        if (!hadBefore || !sharingHelper.equals(nbHelper)) {
                            sharingHelper = nbHelper;
                            onNoteRefreshed();
                            // Refresh the toolbar
                            if (nbHelper != null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAttachedToActivity()) {
                                            refreshToolbar();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("exception in getting permissions", e);
                    }
                }
            }).start();
        }
    }

    /**
     * Hides whichever content view exists; the card's scroll parent is hidden with it.
     */
    private void hideContentViews() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (bizCardView != null) {
            bizCardView.setVisibility(View.GONE);
            if (bizCardView instanceof CardscanBizCardView) {
                ((View) bizCardView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Flushes checkbox toggles made in the page into the note. Under the interface's lock the map
     * is copied into parallel id and state arrays, a thread is started to merge the draft and
     * write the checkboxes, and the interface is reset. The thread uses only the copies, so new
     * toggles collect in an empty map. Nothing happens when hasCheckBoxBlocks is false.
     */
    private void syncCheckBoxState() {
        synchronized (checkBoxInterface) {
        LOG.info("updateCheckBoxes()::count=" + checkBoxInterface.checkBoxStates.size());
        if (hasCheckBoxBlocks()) {
            LOG.info("updateCheckBox() - checkboxes changed");
            int[] checkBoxIds = new int[checkBoxInterface.checkBoxStates.size()];
            boolean[] checkBoxCheckedStatus = new boolean[checkBoxInterface.checkBoxStates.size()];
            int i = 0;
            // The map's iteration order sets the array order, and ids and states stay paired
            // through the shared index i. A map of 2 to true and 5 to false gives ids [2, 5] and
            // states [true, false], in whichever order the map yields them.
            for (int id : checkBoxInterface.checkBoxStates.keySet()) {
                checkBoxIds[i] = id;
                checkBoxCheckedStatus[i] = checkBoxInterface.checkBoxStates.get(id);
                i++;
            }
            final String toCheckElementId = checkBoxInterface.checkedBlockId;
            // Linked notes pass the linked notebook guid; own notes pass the notebook guid
            // recorded by loadNoteInfo or the intent.
            final String notebookID = linked ? linkedNotebookGuid : fallbackNoteGuid;
            final int[] checkBoxesToUpdate = checkBoxIds;
            final boolean[] checkBoxCheckedStatusToUpdate = checkBoxCheckedStatus;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The merge and the checkbox write run under syvoTroState so they cannot
                    // interleave with other note writes. A failed merge is only logged, and the
                    // checkbox update is still attempted.
                    synchronized (syvoTroState) {
                        try {
                            NoteMerger.writeDraftJson(getAccount(), getNoteGuid2(), linked);
                        } catch (Throwable e) {
                            LOG.error(e, e);
                        }
                        try {
                            new DraftEditHelper(
                                    toCheckElementId,
                                    notebookID,
                                    linked,
                                    getAccount().getAccountInfo()
                            ).updateCheckBoxes(
                                    mActivity.getApplicationContext(),
                                    getAccount(),
                                    checkBoxesToUpdate,
                                    checkBoxCheckedStatusToUpdate,
                                    getEditSource()
                            );
                        } catch (Exception e) {
                            LOG.error("DraftEditHelper error=" + e.toString(), e);
                        }
                    }
                }
            }).start();
            checkBoxInterface.reset();
        }
        }
    }

    /**
     * Stops loading, detaches the clients and destroys the view, then nulls the field so later
     * null checks skip it.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView.setOnScrollListener(null);
            webView = null;
        }
    }

    /**
     * A title that can't be updated is shown disabled and not focusable.
     */
    private void setTitleField(String title, boolean focusable) {
        headerTitle.setText(title);
        headerTitle.setFocusable(focusable);
        headerTitle.setEnabled(focusable);
    }

    /**
     * Deleted notes show only restore, plus delete when it is permitted; live notes show every
     * other item once a helper exists. The return value says whether editing items may show: a
     * helper exists and the note isn't deleted. A null menu returns false.
     */
    private boolean updateMenuVisibility(Menu menu) {
        if (menu == null) {
            return false;
        }

        boolean showEdit = false;

        boolean hasNoteHelper = noteHelper != null;

        for (MenuItem item : ActionBarUtils.getMenuItems(menu)) {
            switch (item.getItemId()) {
                case R.id.reminder_delete_menu_id:
                    item.setVisible(isNoteDeleted() && !permissions.noDelete);
                    break;
                case R.id.restore_note_menu_id:
                    item.setVisible(isNoteDeleted());
                    break;
                default:
                    item.setVisible(hasNoteHelper && !isNoteDeleted());
                    break;
            }
        }

        if (hasNoteHelper && !isNoteDeleted()) {
            showEdit = true;
        }
        return showEdit;
    }

    /**
     * Stays silent when the storage status text is non-empty. For a linked notebook from another
     * account it offers sync choices through dialog 304; otherwise it shows the note-not-found
     * message, which finishes the activity when dismissed.
     */
    @Override
    protected void onHelperFailed() {
        if (!TextUtils.isEmpty(SdCardManager.getStatusText(mActivity))) {
            return;
        }

        if (linked && linkedNotebookGuid != null
                && getAccount().getNotebookProvider().isFromOtherAccount(linkedNotebookGuid)) {
            betterShowDialog(304);
        } else {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created");
            showErrorDialog(R.string.note_not_found_message);
        }
    }

    /**
     * Returns the name of the workspace that holds the given linked notebook, or null.
     */
    @Nullable
    @WorkerThread
    protected String getNotebookName(Account2 account, String guid) {
        // Blocks on the workspace lookup, so it must run off the UI thread. Only linked notes
        // whose notebook has a workspace guid get a name; firstElement on an empty source makes
        // blockingGet return null.
        if (linked) {
            String notebookGuid = account.getNotebookProvider().getWorkspaceGuid(guid);
            if (notebookGuid != null) {
                return (String) account.getNotebookDao().getWorkspaceData(notebookGuid).toObservable()
                        .map(new Function<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject workspace) throws Exception {
                                return workspace.getWorkspace().getName();
                            }
                        }).firstElement().blockingGet();
            }
        }
        return null;
    }

    /**
     * Plays the audio with the note title as its label. Any exception or Error stops the player
     * and shows a toast; a filePath containing 'wav' gets the WAV-specific message. filePath holds
     * the mime type set by downloadResource, so audio/wav matches. Returns false so callers can
     * fall back to opening the file.
     */
    protected boolean playAudio(Uri contentUri) {
        try {
            audioPlayer.play(mActivity, contentUri, headerTitle.getText().toString());
        } catch (Exception | Error e) {
            LOG.error("handleAudioPlayback()::error", e);

            String filePath = this.filePath;
            if (filePath != null && filePath.contains("wav")) {
                ToastUtils.show(R.string.audio_wav_playback_failed, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(R.string.audio_playback_error, Toast.LENGTH_SHORT);
            }

            audioPlayer.stop();
            return false;
        }

        return true;
    }

    /**
     * Resolves what was tapped off the UI thread. It returns 'ink' when the resource, with '/data'
     * removed from its URI, has an ink signature, otherwise the resolver's mime type, or an empty
     * string on error. Back on the UI thread, images open a context menu when wrapped in a link
     * and the gallery otherwise; ink shows a hint; anything else goes to handleLink. Results are
     * dropped when detached or when mVisibleState is below 2.
     */
    protected void handleLinkClick(String url) {
        if (clickTask != null) {
            clickTask.cancel(true);
        }
        clickTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                Uri url = Uri.parse(params[0]);
                LOG.info("handleClick()::doInBackground uri=" + url);
                Account2 account2 = mActivity.getAccount();
                if (NoteQueryHelper.hasInkSignature(account2, Uri.parse(url.toString().replace("/data", "")))) {
                    return "ink";
                }

                String mime = "";
                try {
                    mime = mActivity.getContentResolver().getType(url);
                } catch (Exception e) {
                    LOG.error("Exception while trying to get mime type of clicked item", e);
                }
                return mime;
            }

            @Override
            protected void onPostExecute(String mime) {
                LOG.debug("onPostExecute() mime=" + mime);

                if (!isAttachedToActivity()) {
                    return;
                }

                if (mVisibleState < 2) {
                    return;
                }
                clickedMimeType = mime;
                if (mime != null) {
                    if (mime.startsWith("image")) {
                        if (clickedImageUrl != null) {
                            LOG.debug("mHandleClickTask()::onPostExecute() mime=" + mime);
                            // Register, open and unregister in one step, so only this programmatic
                            // open shows the menu and ordinary long presses on the web view don't.
                            mActivity.closeContextMenu();
                            contextMenuId = R.menu.note_view_image_context;
                            registerForContextMenu(webView);
                            mActivity.openContextMenu(webView);
                            unregisterForContextMenu(webView);
                        } else {
                            openGallery(clickedUrl, clickedResourceId);
                        }
                    } else if ("ink".equals(mime)) {
                        ToastUtils.showWithGravity(R.string.ink_note_view_tap_toast, Toast.LENGTH_LONG, Gravity.CENTER);
                        Tracker.trackEvent("tour", "ink", "note_view_tap", 0L);
                    } else {
                        handleLink(clickedUrl);
                    }
                } else {
                    handleLink(clickedUrl);
                }
            }
        };
        clickTask.execute(url);
    }

    /**
     * Hands notes with a special content class to ContentClassAppLaunchActivity. It returns false,
     * so the caller shows the note itself, when DALTETRO is to be ignored, when the class has
     * neither a target nor an intent, or when the target needs an account and the note's class
     * isn't available. It can finish the activity after launching.
     */
    protected boolean launchContentClassApp(boolean ignoreDaltetro, boolean finishFragmentAfter) {
        ContentClass cc = noteHelper.getContentClass(0);
        if (ignoreDaltetro && ContentClass.DALTETRO.equals(cc)) {
            return false;
        }
        ExternalAppTarget target = cc.getTarget();
        if (target == null && cc.createIntent(mActivity) == null) {
            return false;
        }

        if (target != null && target.requiresAccount() && !noteHelper.isContentClassAvailable(0)) {
            return false;
        }

        Intent intent = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
        intent.putExtra("NOTE_GUID", noteHelper.getGuid(0));
        intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
        cc.putIntoIntent(intent);
        handleFragmentAction(intent);

        if (finishFragmentAfter) {
            finishActivity();
        }

        return true;
    }

    /**
     * Collects highlight regions for each highlightable image in the background, checking for
     * cancellation between images, and passes them to the page as a JSON array. Images without a
     * region are skipped. A cancelled task returns null and sends nothing, while an empty array is
     * still sent as [].
     */
    protected void highlightImages2() {
        fetchTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                LOG.info("highlightImages()::doInBackground");

                List<String> resGuids = keywordSearchInfo.getResourceHighlightableImages();
                JSONArray jsonArray = new JSONArray();
                for (String resGuid : resGuids) {
                    if (isCancelled()) {
                        LOG.info("highlightImages()::is canceled");
                        return null;
                    }
                    JSONObject highlight = keywordSearchInfo.getHighlightedRegion(resGuid);
                    if (highlight != null) {
                        jsonArray.put(highlight);
                    }
                }
                return jsonArray.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOG.info("highlightImages()::onPostExecute()=" + result);

                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // The JSON array text goes into the script call as a literal, giving a call such
                // as highlightImages([...]).
                webView.loadUrl("javascript:highlightImages(" + result + ");");
            }
        };
        fetchTask.execute();
    }

    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected TextView titleView;

    private MessageInviteInfo inviteInfo;

    protected boolean dirty;

    private boolean upsellableMimes;

    private boolean fullScreen;

    private boolean noteIsLinked;

    AsyncTask<Void, Void, String> highlightTask;

    /**
     * Looks up the note's notebook and title on a thread, stores them in the move fields, reads
     * restrictions for linked notebooks, then opens the picker for request 3 on the UI thread.
     * changingNotebook blocks repeats; it is cleared when the note isn't found, on an exception
     * and when the fragment has exited, and otherwise by handleNotebookResult.
     */
    @Override
    protected void openNotebookPicker() {
        if (changingNotebook) {
            return;
        }

        changingNotebook = true;

        Tracker.trackEvent("note", "note_action", "change_notebook", 0L);

        new Thread() {
            @Override
            public void run() {
                Cursor c = null;
                try {
                    String guid;
                    // The query below uses the guid returned by findUpdatedGuid rather than
                    // getNoteGuid2() directly. That same value is stored as moveNoteGuid.
                    guid = EvernoteService.findUpdatedGuid(getAccount(), getNoteGuid2(), 0);

                    // restrictions are only looked up for linked notebooks
                    NotebookRestrictions rests = null;

                    if (linked) {
                        c = getAccount().getTagProvider().query(
                                ScannableUris.LinkedNotes.linkedNotesUri,
                                new String[]{"linked_notebook_guid", "title"},
                                "guid=?",
                                new String[]{guid},
                                null);
                    } else {
                        c = getAccount().getTagProvider().query(
                                ScannableUris.Notes.notesUri,
                                new String[]{"notebook_guid", "title"},
                                "guid=?",
                                new String[]{guid},
                                null);
                    }

                    // No row means there is nothing to move, so the flag is cleared and the user
                    // can try again.
                    if (c != null && c.moveToFirst()) {

                        final String notebookGuid = c.getString(0);
                        final String title = c.getString(1);
                        moveNoteGuid = guid;
                        moveNotebookGuid = notebookGuid;
                        moveTitle = title;

                        if (linked) {
                            rests = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(), moveNotebookGuid).blockingGet();
                        }
                        final NotebookRestrictions selectedRestrictions = rests;

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    changingNotebook = false;
                                    return;
                                }
                                Intent intent = new Intent();
                                intent.setClass(mActivity, NotebookPickerActivity.class);
                                intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
                                if (selectedRestrictions != null) {
                                    intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS",
                                                    NotebookFlags.toFlags(selectedRestrictions));
                                }
                                intent.putExtra("EXTRA_SELECTED_NB_GUID",
                                                moveNotebookGuid);
                                handleFragmentAction(intent, 3);
                            }
                        });
                    } else {
                        changingNotebook = false;
                    }
                } catch (Exception e) {
                    changingNotebook = false;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }.start();
    }

    /**
     * Runs both highlight passes; each replaces its own task field.
     */
    protected void refreshHighlight() {
        highlightText2();
        highlightImages2();
    }

    /**
     * Inflates the layout and wires the header, audio player, banner area, edit skittle and slide
     * layout. A non-empty saved state restores the note identity, markup URIs, move and conflict
     * data, flags and permissions; a fresh start gets default permissions. The full-screen flags
     * come from the intent unless the saved state held FULL_SCREEN.
     */
    @Override
    protected ViewGroup createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollHelper = new com.evernote.ui.skittles.SkittleSwipeTracker();

        contentContainer = (ViewGroup) inflater.inflate(R.layout.note_view_fragment, container, false);
        setToolbar((Toolbar) contentContainer.findViewById(com.evernote.android.multishotcamera.R.id.toolbar));
        AudioPlayerUI audioPlayerUI = contentContainer.findViewById(R.id.audio_view_player_container);
        //Create new audio controller to handle the audio view controls.
        audioPlayer = new AudioController(audioPlayerUI, false);
        bannerContainer = contentContainer.findViewById(R.id.banner_container);

        buttonRow = contentContainer.findViewById(R.id.special_button_row);
        bizCardContainer = buttonRow.findViewById(R.id.bizcard_button);
        iconView = buttonRow.findViewById(R.id.special_icon);
        titleView = buttonRow.findViewById(R.id.special_title);
        contentView = buttonRow.findViewById(R.id.special_content);

        keywordHighlighter.setTextView(contentContainer.findViewById(R.id.jsearch_keywords));

        displayDensity = AppHelper.getDisplayMetrics().density;

        contentFrame = contentContainer.findViewById(R.id.content_frame);

        topContainer = (LinearLayout) inflater.inflate(R.layout.note_view_header, container, false);
        if (ScreenUtil.isTablet2()) {
            topContainer.setGravity(Gravity.LEFT);
        }

        ensureButtonRow();

        initNoteHeaderView();
        presenceLayout = createPresenceLayout(318);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        presenceLayout.setLayoutParams(lp);
        topContainer.addView(presenceLayout);
        contentFrame.addView(headerView);

        bindReloadButton();

        // Stays true unless the saved state already holds the full-screen flags, so a rotation
        // keeps the user's current choice rather than the intent's.
        boolean readFullScreenFromIntent = true;

        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            setGuid3(savedInstanceState.getString("GUID"));
            noteSource = ContentClass.fromBundle(savedInstanceState);
            linked = savedInstanceState.getBoolean("NOTE_LINKED");

            String srcUriString = savedInstanceState.getString("SRC_URI");
            String resUriString = savedInstanceState.getString("RESULT_URI");
            sourceUri = srcUriString != null ? Uri.parse(srcUriString) : null;
            pendingUri = resUriString != null ? Uri.parse(resUriString) : null;
            resultResource = savedInstanceState.getParcelable("RESULT_RES");
            modifiedTimestamp = savedInstanceState.getLong("MODIFIED_TIMESTAMP", -1);

            noteLoaded = savedInstanceState.getBoolean("SI_NOTE_LOADED", false);
            upsellableMimes = savedInstanceState.getBoolean("SI_UPSELLABLE_MIMES", false);
            bottomBannerDismissed = savedInstanceState.getBoolean("SI_BOTTOM_BANNER_DISMISSED", false);

            moveNoteGuid = savedInstanceState.getString("MOVE_NOTE_GUID");
            if (moveNoteGuid != null) {
                moveNotebookGuid = savedInstanceState.getString("MOVE_NOTEBOOK_GUID");
                moveTitle = savedInstanceState.getString("MOVE_TITLE");
            }
            shareKey = savedInstanceState.getString("CONFLICT_GUID");
            // The conflict date is read only when a conflict guid exists, matching how
            // onSaveInstanceState writes them.
            if (shareKey != null) {
                updatedTimestamp = savedInstanceState.getLong("CONFLICT_DATE");
            }

            if (savedInstanceState.containsKey("FULL_SCREEN")) {
                fullScreen = savedInstanceState.getBoolean("FULL_SCREEN", false);
                fullScreenOnly = savedInstanceState.getBoolean("SI_FULL_SCREEN_ONLY", false);
                readFullScreenFromIntent = false;
            }

            // Lock and page-load state are restored with the rest, so a recreated fragment can
            // skip reloading content it already shows.
            syvoTroState.restoreState(savedInstanceState);

            pageLoadState.restoreState(savedInstanceState);

            inviteInfo = savedInstanceState.getParcelable("SI_MESSAGE_INVITE_INFO");

            Bundle permsBundle = savedInstanceState.getBundle("SI_PERMISSIONS");
            setPermissions(Permissions.fromBundle(permsBundle));

        } else {
            // Fresh starts get default permissions until initDataFromHelper2 or loadNoteInfo
            // replaces them.
            setPermissions(new Permissions());
        }

        Intent intent = mActivity.getIntent();
        LOG21.debug(Log2.describeIntent(intent));
        if (readFullScreenFromIntent) {
            fullScreenOnly = intent.getBooleanExtra("FULL_SCREEN_ONLY", false);
            fullScreen = intent.getBooleanExtra("FULL_SCREEN", fullScreenOnly);
        }

        editSkittle = (EditSkittle) inflater.inflate(R.layout.edit_skittle, contentContainer, false);
        contentContainer.addView(editSkittle);
        editSkittle.setEditClickListener(new Runnable() {

            @Override
            public void run() {
                Tracker.trackEvent("edit skittle", "NoteViewFragment", "edit", 0L);

                if (businessNote) {
                    Tracker.trackEvent("internal_android_show", "/editBusinessNote", "", 0L);
                }
                editNoteInComposer();
            }
        });

        slideLayout = contentContainer.findViewById(R.id.note_slide_drawer);
        slideLayout.setSlideOutDirection(SlideOutLayout.Direction.UP);
        slideLayout.setImmediateRestState(true, 0, true);

        slideLayout.setSlideListener(new SlideOutLayout.SlideListener() {

            // When the layout opens, the header frame jumps to the page's scroll offset and the
            // layout snaps back to rest if it isn't there already. Nothing happens after the
            // fragment has exited.
            @Override
            public void onSlide(boolean isOpen) {
                if (mbIsExited) {
                    return;
                }

                if (isOpen) {
                    contentFrame.setScrollY(webView == null ? 0 : webView.getScrollY());
                    if (slideLayout.getState() != 0) {
                        slideLayout.setImmediateRestState(true, 0, true);
                    }
                }
            }
        });

        return contentContainer;
    }

    /**
     * Fetches the keywords to highlight in the background and calls the page's highlight function
     * with them as an escaped string literal. A detached fragment skips the call.
     */
    protected void highlightText2() {
        highlightTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                LOG21.info("highlightText()::doInBackground");
                return keywordSearchInfo.getHighlightableKeywords();
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOG21.info("highlightText()::onPostExecute" + result);
                // String.valueOf turns a null result into the text 'null', which is then quoted
                // like any other value.
                webView.loadUrl("javascript:highlight(" + toJsStringLiteral(String.valueOf(result)) + ");");
            }
        };
        highlightTask.execute();
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Reads the note's restrictions from the new cursor. For linked notes it also takes the linked
     * notebook guid from the row, the notebook restrictions from the note level and whether the
     * notebook is a business one; own notes clear these. Public shared notes get fully restricted
     * permissions regardless.
     */
    @Override
    protected void initDataFromHelper2(@NonNull NoteListCursor mCurrentHelper) {
        documentHelper = mCurrentHelper.getNoteStatus(0);

        if (linked) {
            linkedNotebookGuid = mCurrentHelper.getGuid(0);
            sharingHelper = NotebookFlags.toRestrictions(mCurrentHelper.getNoteLevel(0));
            businessNote = getAccount().getNotebookProvider().isBusinessNotebook(linkedNotebookGuid);
        } else {
            businessNote = false;
            linkedNotebookGuid = null;
            sharingHelper = null;
        }

        if (isPublicSharedNote()) {
            setPermissions(PermissionsHelper.buildFullyRestricted());
        } else {
            setPermissions(PermissionsHelper.buildPermissions(documentHelper, sharingHelper, linked));
        }
    }

    /**
     * Runs the load pipeline as handler messages. 107 makes sure the note is local and then sends
     * 101; 101 builds a new cursor, swaps it in and sends 102 unless a content-class app takes
     * over; 102 binds the UI and calls loadNote. 107 and 101 remove queued duplicates of
     * themselves. Other codes go to the base class.
     */
    @Override
    protected boolean handleSyvoTroMessage(Message msg) {
        switch (msg.what) {

            case 102: { // load note
                LOG21.info("MSG_LOAD_NOTE");
                if (noteHelper == null) {
                    LOG21.debug("mCurrentHelper is null, so do nothing");
                    return true;
                }

                keywordHighlighter.hide();
                audioPlayer.stop();
                // Flushes toggles from the content shown so far before the guid may change.
                syncCheckBoxState();
                setGuid3(noteHelper.getNoteGuid(0));
                noteSource = noteHelper.getContentClass(0);
                // When CeNavigation is enabled on a phone and the note can be edited, the note
                // opens in NewNoteActivity with an empty content class and this screen finishes.
                if (CeNavigation.isCeEnabled() && !ScreenUtil.isTablet2() && canEditNote()) {
                    Intent intent = new Intent(mIntent);
                    intent.putExtra("CONTENT_CLASS", "");
                    intent.setClass(mActivity, NewNoteActivity.class);
                    startActivity(intent);
                    finishActivity();
                    return true;
                }
                setTitleField(noteHelper.getTitle(0), noteHelper.canUpdateTitle(0));
                // loadNoteInfo blocks on provider queries, so it runs on a thread. The header and
                // reminder UI are then refreshed on the UI thread unless the fragment has exited.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loadNoteInfo(noteHelper.getNotebookGuid(0));
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }

                                setScreenTitle("");
                                updateNoteHeader();
                                resetSelection();
                                refreshReminderUI();
                                headerView.refresh();
                            }
                        });

                        // Notes with document-type resources trigger the search upsell, unless
                        // lastRoleCode shows that another dialog is up, meaning any value other
                        // than -1.
                        if (noteHelper.hasResourceOfMimeType(0, MimeResolver.getDocumentMimeTypes())) {
                            if (lastRoleCode != -1) {
                                LOG21.debug("internalHandleMessage - skipping call to showSearchUpsellDialog because another dialog is on screen");
                            } else {
                                UpsellDialogActivity.showSearchUpsellDialog(mActivity, getAccount(),
                                        ((EvernoteFragmentActivity) mActivity).mShowDialogCallOrigin);
                            }
                        }
                    }
                }).start();

                noteIsLinked = noteHelper.isLinked(0);
                attachmentPosition = noteHelper.getTaskDueDate(0);

                int bitFlags = noteHelper.getStateMask(0);
                // The bits are checked in order. The first bit shows dialog 312, which buildDialog
                // builds as the repair dialog, and stops loading. A conflict guid shows the upsell
                // banner; the later bits each pick one banner or dialog; none of them clears the
                // banner area.
                if (PermissionFlags.hasBit1(bitFlags)) {
                    betterShowDialog(312);
                    return true;
                }
                if (!TextUtils.isEmpty(shareKey)) {
                    showUpsellBanner();
                } else if (PermissionFlags.hasBit4(bitFlags) && !hasSharedRole()) {
                    EvernoteBanner.show(mActivity, this, bannerContainer);
                } else if (PermissionFlags.hasBit8(bitFlags) && !hasSharedRole()) {
                    showQuotaOrBanner(getAccount().getAccountInfo());
                } else if (PermissionFlags.hasBit16(bitFlags)) {
                    showPrimaryDialog();
                } else {
                    clearBannerContainer();
                }
                loadNote();
                return true;
            }

            case 107: { // fetch from network if needed
                LOG21.debug("MSG_FETCH_FROM_NETWORK_IF_NEEDED");
                mHandler.removeMessages(107);
                setProgressBarVisibility(true);
                new Thread() {
                    @Override
                    public void run() {

                        // first, make sure the note is up to date
                        Boolean futureRefreshScheduled = (Boolean) ensureNoteUpToDate(getAccount(), getNoteGuid2(), mIntent, new Runnable() {

                            @Override
                            public void run() {
                                if (!isAttachedToActivity()) {
                                    return;
                                }
                                showErrorDialog(R.string.public_shared_receipt_failed);
                            }
                        }).second;

                        if (futureRefreshScheduled) {
                            return;
                        }

                        // second, determine if the note exists locally; if no, fetch the note.
                        boolean hasNote = getAccount().getSearchHelper().findNoteRowId(getNoteGuid2()) >= 0;
                        if (!hasNote) {
                            try {
                                NoteFileCache fileCache = getAccount().getNoteProvider();
                                fileCache.downloadNote(mActivity, getNoteGuid2(), linked ? linkedNotebookGuid : null, linked);
                                SyncService.requestSync(Evernote.getAppContext(), null, "note {" + getNoteGuid2() + "} not synced, " + this.getClass().getName());
                            } catch (Exception e) {
                                // we tried and that's all we can do
                                LOG21.error("Couldn't fetch note " + getNoteGuid2(), e);
                            }
                        }

                        // third, refresh the note helper regardless of any exceptions.
                        mHandler.sendEmptyMessage(101);
                    }
                }.start();
                return true;
            }

            case 101: { // refresh note helper
                LOG21.debug("MSG_WRK_REFRESH_NOTE_HELPER");
                mHandler.removeMessages(101);
                setProgressBarVisibility(true);
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // An empty guid stops the chain here.
                        if (TextUtils.isEmpty(getNoteGuid2())) {
                            LOG21.error("MSG_WRK_REFRESH_NOTE_HELPER::getGuid() is null or empty");
                            return;
                        }

                        NoteListCursor newHelper = createNotesHelper2();

                        if (newHelper == null) {
                            return;
                        }

                        // Cleared first, so a failed lookup leaves no stale conflict guid behind.
                        shareKey = null;
                        try {

                            shareKey = getAccount().getSearchHelper().findConflictGuid(getNoteGuid2(), linked);
                            if (shareKey != null) {
                                updatedTimestamp = getAccount().getSearchHelper().getConflictDate(shareKey, linked);
                            }

                        } catch (Throwable e) {
                            LOG21.error(e);
                        }

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }

                                Intent intent = new Intent(mIntent);
                                if (permissions != null) {
                                    intent.putExtra("PERMISSIONS", Permissions.toBundle(permissions));
                                }
                                headerView.bind(newHelper, intent, null);

                                // The old helper is closed only after noteHelper points at the new
                                // one, and under lockObject. This way a reader holding the lock
                                // never gets a closed cursor.
                                NoteListCursor helper = noteHelper;
                                synchronized (lockObject) {
                                    noteHelper = newHelper;
                                    keywordHighlighter.setStatus(noteHelper.getContentClass(0));
                                    mActivity.invalidateOptionsMenu();

                                    if (helper != null) {
                                        helper.close();
                                    }

                                    // Passing true, true ignores DALTETRO and finishes the
                                    // activity after a launch. Only when no app launches does
                                    // message 102 load the note here.
                                    if (!launchContentClassApp(true, true)) {
                                        mHandler.sendEmptyMessage(102);
                                    }
                                }
                            }
                        });
                    }
                }).start();
                return true;
            }

            default:
                return super.handleSyvoTroMessage(msg);
        }
    }

    /**
     * Cancels any fade, then hides the main container and the find view when asked; passing false
     * only cancels the fade. It also looks up mainContainer, which showLoadingState relies on.
     */
    void updateOverlay(boolean showBottomBar) {
        if (fadeAnimation != null) {
            AnimationUtils2.cancelAnimation(fadeAnimation);
            fadeAnimation = null;
        }
        mainContainer = contentContainer.findViewById(R.id.main_container);
        TextView hiddenView = contentContainer.findViewById(R.id.find);
        if (showBottomBar) {
            mainContainer.setVisibility(View.INVISIBLE);
            hiddenView.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Until a page has loaded, a refresh doesn't go to the base class: an error request shows the
     * lock banner text, otherwise onNoteRemoteUpdated runs. Synchronized on the fragment, the same
     * monitor JSNoteDecryptor locks.
     */
    @Override
    protected synchronized void refreshNoteAsync(boolean withError) {
        if (!pageLoadState.hasLoadedContent()) {
            if (withError) {
                showLockBannerText();
            } else {
                onNoteRemoteUpdated();
            }
        } else {
            super.refreshNoteAsync(withError);
        }
    }

    protected boolean isSearchBarVisible() {
        return overlayView != null && overlayView.getVisibility() == View.VISIBLE;
    }

    protected boolean isPrivateNote;

    protected boolean noteOverride;

    protected boolean fitToScreenPossible;
    protected String contentUrl;

    protected boolean actionEnabled;

    protected boolean noteListOption;

    protected boolean needsRefresh2;

    AsyncTask<Uri, Void, Uri> loadWebTask;
    AsyncTask<Void, Void, Void> backgroundTask;

    protected boolean noteListOptionLoaded;

    protected long noteSize;

    protected boolean checkNoteSize;

    private boolean contentDirty;

    /**
     * 加载同步的笔记本中的笔记的  笔记信息
     */
    protected void loadNote() {
        // Starts a fresh load. It marks the note unloaded, cancels the previous load task and any
        // resource download, blanks the web view unless the same content is shown, and resets the
        // load state. The task checks the lock, reads note state, resource details and size;
        // onPostExecute shows the content when still attached, visible and the cursor is open.
        setProgressBarVisibility(true);
        noteLoaded = false;
        actionEnabled = false;
        refreshToolbar();
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
        }
        // isSameContentLoaded2(false) also clears the next-content hash when the content differs,
        // so an old pending hash can't mark this load as complete.
        if (this.webView != null && !this.pageLoadState.isSameContentLoaded2(false)) {
            this.webView.clearView();
            this.webView.loadUrl("about:blank");
        }
        resetLoadState();
        this.backgroundTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                NoteViewFragment.this.setProgressBarVisibility(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (isCancelled()) {
                    return null;
                }
                onLoadNoteStarted();
                try {
                    // checkLinkedNotebook is called until it returns true once; the flag is not
                    // reset in this method.
                    if (linked && !linkedNotebookFlag) {
                        linkedNotebookFlag = getAccount().getNotebookProvider().checkLinkedNotebook(linkedNotebookGuid);
                    }
                    checkNoteLockable();
                    LOG21.debug("lock: note is lockable: " + syvoTroState.lockable + " (guid:" + getNoteGuid2()
                            + ", isLinked:" + linked + ")");
                    sendSyvoTroMessage();
                } catch (Throwable e) {
                    LOG21.error("lock:", e);
                }
                refreshNoteState();
                if (!noteListOptionLoaded) {
                    noteListOption = NoteListFragment.getNoteListOption(getAccount().getAccountInfo());
                    noteListOptionLoaded = true;
                }
                loadNoteDetails(noteHelper.getContentClass(0), noteHelper.getNotebookGuid(0), getNoteGuid2(),
                        linkedNotebookGuid);
                // notes over 100 MB are not loaded
                if (checkNoteSize && noteSize > 104857600L) {
                    showDialog(321);
                    cancel(true);
                }
                // Read after the lock and details work, so the page's checkbox setup sees the
                // note's current edit right.
                checkBoxEnabled = noteHelper.canUpdateContent(0);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                LOG21.info("onPostExecute mbIsExited=" + mbIsExited);
                if (!isAttachedToActivity()) {
                    LOG21.debug("onPostExecute() - return because mbIsExited=true");
                    return;
                }
                onNoteLoadFinished();
                // onNoteLoadFinished runs before this check, so the menu is rebuilt even for a
                // task cancelled after its background work.
                if (isCancelled()) {
                    LOG21.debug("loadNote task was cancelled.");
                    return;
                }
                // Visible state below 2 skips showing the content; onResume calls loadNote again
                // while noteLoaded is still false.
                if (mVisibleState < 2) {
                    return;
                }
                if (noteHelper != null && !noteHelper.isClosed()) {
                    LOG21.info(" title =" + noteHelper.getTitle(0) + " noteOverride=" + noteOverride);
                    onNoteLoaded();
                    refreshToolbar();
                }
            }
        };
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }
        // Kept for cancelDownloads, which cancels their downloads when the fragment is destroyed.
        highlightableImages = getAccount().getResourceProvider().getHighlightableImages(getNoteGuid2(), linked);
        this.backgroundTask.execute();
    }

    /**
     * Clears what the previous load left behind, before a new load task starts.
     */
    private void resetLoadState() {
        hasLoadError = false;
        noteSize = 0L;
        checkNoteSize = false;
    }

    /**
     * Worker thread: the load task has started for the current note.
     */
    @WorkerThread
    private void onLoadNoteStarted() {
        LOG21.info("loadNote started: guid=" + getNoteGuid2() + " linked=" + linked);
    }

    /**
     * Worker thread: re-reads whether the note is private (an own note shared with nobody) and
     * whether it can be edited.
     */
    @WorkerThread
    private void refreshNoteState() {
        // Linked notes never count as private. canEditNote is called for its side effect of
        // storing the answer in its field.
        isPrivateNote = !linked && !getAccount().getSearchHelper().isNoteShared(getNoteGuid2(), false);
        canEditNote();
    }

    /**
     * Worker thread: reads the note's resources (fit to screen, markup, uncached sizes) and its
     * size. The size limit is checked only for a note whose content is not on the device yet.
     */
    @WorkerThread
    private void loadNoteDetails(ContentClass contentClass, String notebookGuid, String noteGuid, String linkedNbGuid) {
        // The resource scan runs before the size read, so the fit-to-screen and edit flags are
        // ready by the time onPostExecute runs.
        loadResourceInfo(noteHelper.getNoteSource(0), contentClass.getValue(), noteGuid, linkedNbGuid);
        noteSize = getAccount().getSearchHelper().getNoteSize(noteGuid);
        checkNoteSize = !getAccount().getSearchHelper().isContentCached(noteGuid, linked);
    }

    /**
     * The load task's background part is done: the menu is rebuilt from the state it read.
     */
    private void onNoteLoadFinished() {
        mActivity.invalidateOptionsMenu();
    }

    /**
     * The note's data is loaded: its content is shown and the edit skittle updated.
     */
    private void onNoteLoaded() {
        loadContent();
        updateEditSkittle();
    }

    /**
     * Brings the menu and the edit skittle up to date on resume.
     */
    private void refreshUi() {
        mActivity.invalidateOptionsMenu();
        updateEditSkittle();
    }

    /**
     * True when the shown note may be edited: its row allows content updates and the
     * permissions don't forbid them. The answer is also kept in canEditNote.
     */
    private boolean canEditNote() {
        // Copies noteHelper to a local so a concurrent swap can't change it partway through the
        // check. A null permissions object doesn't forbid editing.
        NoteListCursor helper = noteHelper;
        canEditNote = helper != null && !helper.isClosed() && helper.canUpdateContent(0)
                && (permissions == null || !permissions.noUpdateContent);
        return canEditNote;
    }

    /**
     * True when checkbox changes must go into a conflict copy: another user holds the note's
     * lock.
     */
    private boolean getEditSource() {
        return getAccount().getLinkedNotebookHelper().isLocked(getNoteGuid2());
    }

    private void handleEditItem() {
        Tracker.trackEvent("action bar", "NoteViewFragment", "edit", 0L);
        editNoteInComposer();
    }

    private void handleRestoreItem() {
        Tracker.trackEvent("action bar", "NoteViewFragment", "restore", 0L);
        restoreNote();
    }

    /**
     * CONTACT notes go to the card view; every other class shows the web view container and starts
     * a web load.
     */
    protected void loadContent() { // 加载笔记内容
        if (noteSource.equals(ContentClass.CONTACT)) {
            loadBizCardNoteView();
        } else {
            showWebView2();
            loadWebView3();
        }
    }

    /**
     * Strips an action query parameter from the URL and then routes it. Resources of the app's own
     * provider are downloaded with that action; note links are resolved and opened in the editor;
     * anything else goes out as ACTION_VIEW with read permission. Returns false for an empty URL
     * and when no app can open the link.
     */
    protected boolean handleLink(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String action = null;
        try {
            action = uri.getQueryParameter("action");
            if (action != null) {
                String actionParamStr = "?action=" + URLEncoder.encode(action, "UTF-8"); //$NON-NLS-1$
                url = url.replace(actionParamStr, "");
            }
        } catch (Exception e) {
            LOG21.error("Error parsing url for action", e); //$NON-NLS-1$
        }
        // The provider check uses the parsed original URI's authority and the stripped URL text,
        // and the download is given the original URI.
        if ("com.obnevio.scannable.yinxiangprovider".equals(uri.getAuthority()) && url.contains("resources")) { //$NON-NLS-1$ 点击附加资源
            downloadResource(uri, action);
            return true;
        }

        try {
            if (NoteLinkUtils.isEvernoteNoteLinkUri(uri)) {
                openResolvedUri(Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                handleFragmentAction(intent);
            }
            return true;
        } catch (Exception e) {
            LOG21.error("webview:loadurl", e);
            ToastUtils.show(R.string.error_no_app_to_open, Toast.LENGTH_LONG);
            return false;
        }
    }

    /**
     * Skips the reload when the current content's hash matches what the page already shows.
     * Otherwise it cancels the previous URI task, creates or clears the web view, and builds the
     * content URI in the background. isSameContentLoaded2(true) also records the hash this load is
     * for, which onPageFinished2 later marks as loaded.
     */
    protected void loadWebView3() { // 加载笔记内容
        LOG21.debug("loadWebView()");
        if(this.pageLoadState.isSameContentLoaded2(true)) {
            LOG21.debug("same content, already loaded");
            setProgressBarVisibility(false);
            showWebContent();
            return;
        }
        if (this.loadWebTask != null) {
            this.loadWebTask.cancel(true);
        }
        this.hasLoadError = false;
        this.actionEnabled = false;

        if (this.webView == null) {
            initWebView(); // 初始化WebView
        } else {
            this.webView.stopLoading();
            this.webView.clearView();
        }

        this.animating = false;
        this.loadWebTask = new AsyncTask<Uri, Void, Uri>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LOG21.info("mLoadWebTask::onPreExecute()");
                contentView.setVisibility(View.GONE);
                bizCardContainer.setVisibility(View.GONE);
                buttonRow.setVisibility(View.VISIBLE);
                checkBoxInterface.reset();
            }

            @Override
            protected Uri doInBackground(Uri... params) {
                if (isCancelled()) {
                    return null;
                }

                Uri baseUri = params[0];
                // Keyword search needs a refresh: older highlight tasks are cancelled first so
                // they can't apply stale results, then the search info is loaded for this note and
                // the launch's EXTRA_KEY.
                if (NoteViewFragment.this.needsRefresh2) {
                    if (fetchTask != null) {
                        fetchTask.cancel(true);
                        fetchTask = null;
                    }
                    if (highlightTask != null) {
                        highlightTask.cancel(true);
                        highlightTask = null;
                    }
                    keywordSearchInfo.init(baseUri, NoteViewFragment.this.mActivity.getIntent().getStringExtra("EXTRA_KEY"));
                }

                if (isCancelled()) {
                    return null;
                }

                boolean hasNotebookGuid = !TextUtils.isEmpty(noteHelper.getNotebookGuid(0));
                // The fit-to-screen flag in the URI needs both the user's choice and an image that
                // allows it.
                boolean fitToScreen = fitToScreenPossible && NoteViewFragment.this.fitToScreen;
                int userId = getAccount().getAccountInfo().getUserId();
                return
                    linked ? ScannableUris.LinkedNotes.getLinkedNoteContentUri(userId, getNoteGuid2(), null, false, fitToScreen, hasNotebookGuid)
                        : ScannableUris.Notes.getNoteContentUri(userId, getNoteGuid2(), null, false, fitToScreen, hasNotebookGuid);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (!isAttachedToActivity()) {
                    return;
                }
                if (NoteViewFragment.this.noteHelper == null || NoteViewFragment.this.noteHelper.isClosed()) {
                    return;
                }

                LOG21.info("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + fitToScreenPossible +
                        " title =" + noteHelper.getTitle(0));
                // Stored so onPageFinished and onReceivedError can match callbacks to this load's
                // URL; onPageFinished clears it again.
                NoteViewFragment.this.contentUrl = uri.toString();

                LOG21.info("loadWebView()::loading=" + NoteViewFragment.this.contentUrl); // 加载的url
                // Arms checkbox flushing for this load: hasCheckBoxBlocks needs this id.
                checkBoxInterface.checkedBlockId = getNoteGuid2();
                webView.loadUrl(contentUrl);
            }

        };
        // A pending resource download is cancelled, since its result would belong to the previous
        // content.
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }

        // 获取笔记内容 URI
        Uri contentUri = getNoteContentUri();
        Uri baseUri = contentUri.buildUpon()
                .appendEncodedPath(getNoteGuid2()).build();

        LOG21.info("loadWebView()::Base uri=" + baseUri);

        this.loadWebTask.execute(baseUri); // 加载笔记内容

        // Set as soon as the URI task is started, before the page itself has loaded.
        noteLoaded = true;

    }

    /**
     * Relies on updateOverlay running first, since that call assigns mainContainer.
     */
    void showLoadingState() {
        updateOverlay(false);
        mainContainer.setVisibility(View.INVISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the card and its scroll parent for CONTACT notes, or the web view otherwise; a card
     * view of another type is hidden. The container is then marked for a new layout.
     */
    protected void showWebContent() {
        if(noteSource.equals(ContentClass.CONTACT)) {
            if (bizCardView != null) {
                if (bizCardView instanceof CardscanBizCardView) {
                    bizCardView.setVisibility(View.VISIBLE);
                    ((View)bizCardView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    bizCardView.setVisibility(View.GONE);
                }
            }
        } else {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

        }
        contentContainer.forceLayout();
    }

    /**
     * Chooses between the choice dialog, editing and viewing. Editing needs a loaded, editable,
     * non-deleted note and an editable type. With both options and no saved ATTACHMENT_ACTION the
     * user chooses; a saved ACTION_EDIT or ACTION_VIEW picks that side; a single option is used
     * directly. A PDF with neither goes to markup; anything else shows dialog 311. Editable and
     * viewable with ACTION_VIEW saved goes to viewAttachment.
     */
    protected void openAttachment(Uri uri, String mimeType, String filename) {
        boolean canEditResource = false;
        try {

            canEditResource = (noteLoaded && checkBoxEnabled && !isNoteDeleted()) &&
                    (!permissions.noUpdateContent && MimeResolver.canEdit(uri, mimeType));
            boolean canViewResource = MimeResolver.canView(uri, mimeType);
            String attAction = PreferenceStore.getPreferences(this.mActivity).getString("ATTACHMENT_ACTION", null);
            if (canEditResource && canViewResource && TextUtils.isEmpty(attAction)) {
                this.showResourceChoiceDialog(uri, filename, mimeType);
            } else {
                if (canEditResource && (!canViewResource || Intent.ACTION_EDIT.equals(attAction))) {
                    this.editAttachment(uri, filename, mimeType);
                    return;
                }

                if (canViewResource && (!canEditResource || Intent.ACTION_VIEW.equals(attAction))) {
                    this.viewAttachment(uri, mimeType);
                    return;
                }
                if ("application/pdf".equals(mimeType)) {
                    this.openPdfForMarkup(uri, filename, mimeType);

                    return;
                }
                betterShowDialog(311);
            }
        } catch (Exception exception) {
            betterShowDialog(311);
            LOG21.warn("postAttachmentDownloadFlow - failed to open note resource: ", exception);
        }
    }

    /**
     * Supplies lockListener to the base class for lock results.
     */
    @Override
    protected SyvoTroManager.LockCallback getLockType() {
        return lockListener;
    }

    /**
     * Writes the web view's drawing cache as a JPEG into a time-stamped file on external storage,
     * then offers it through a print chooser with the note title as display name. Only runs when
     * external storage is mounted.
     */
    public void printNote() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File screenshot = null;
            try {
                if (webView != null) {

                    screenshot = new File(Environment.getExternalStorageDirectory(), "Browser_" + String.valueOf(System.currentTimeMillis()) + ".skia");
                    FileOutputStream out = new FileOutputStream(screenshot);
                    Bitmap srctmp = webView.getDrawingCache();

                    if (srctmp != null) {
                        Bitmap tmp = Bitmap.createBitmap(srctmp);
                        tmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }

                    out.close();
                }
            } catch (IOException e) {
                screenshot.delete();
                screenshot = null;
                e.printStackTrace();
            } finally {
                if (screenshot != null) {
                    try {
                        Uri screenshotUri = Uri.fromFile(screenshot);
                        Intent printIntent = new Intent("com.directoffice.android.intent.action.PRINT");
                        printIntent.setDataAndType(screenshotUri, "application/skia-metafile");
                        printIntent.putExtra("displayName", noteHelper.getTitle(0));

                        handleFragmentAction(Intent.createChooser(printIntent, "Print"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Cancelling the password prompt drops the pending encrypted block, so decryptContent can
     * accept a new one.
     */
    @Override
    protected void onTitleEditCanceled(EditText title) {
        this.attachmentInfo = null;
    }

    /**
     * Worker thread. Stores the notebook's name in previousGuid, rebuilds permissions from the
     * note's and the notebook's restrictions, blocking on the lookup for linked notes, and records
     * the workspace name and notebook guid for the header. Public shared own notes get fully
     * restricted permissions and their notebook name is not read.
     */
    @WorkerThread
    protected void loadNoteInfo(String notebookGuid) {
        if (this.noteHelper == null) {
            return;
        }

        NoteRestrictions noteRestrictions = this.noteHelper.getNoteStatus(0);

        // requires another query if linked note
        if (this.linked) {
            this.previousGuid = this.getAccount().getNotebookProvider()
                    .getNotebookName(notebookGuid, true);
            this.setPermissions(PermissionsHelper.buildPermissions(noteRestrictions,
                    (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(this.getAccount(), notebookGuid).blockingGet(), true));
        } else {
            if (isPublicSharedNote()) {
                this.setPermissions(PermissionsHelper.buildFullyRestricted());
            } else {
                this.previousGuid = this.getAccount().getNotebookProvider().getNotebookName(
                        notebookGuid, false);

                this.setPermissions(PermissionsHelper.buildPermissions(noteRestrictions, null, false));
            }
        }

        this.linkedGuid = getNotebookName(getAccount(), notebookGuid);
        this.fallbackNoteGuid = notebookGuid;
    }

    /**
     * Told when the notes shown here change. The host may set it; by default nobody listens.
     */
    public interface NoteChangeListener {
        void onNotesChanged(@Nullable List<String> guids, boolean isTrash);
    }

    /**
     * The default listener ignores every call, so resetSelection has no effect until a host
     * replaces it.
     */
    protected NoteChangeListener noteChangeListener = new NoteChangeListener() {
        @Override
        public void onNotesChanged(@Nullable List<String> guids, boolean isTrash) {
        }
    };

    protected void resetSelection() {
        this.noteChangeListener.onNotesChanged(null, true);
    }

    /**
     * Follows the same lookup pattern as openNotebookPicker, querying the trash table when the
     * note is deleted. On success it opens the note info screen for request 107, whose result
     * clears infoLoading; a missing row, an exception or an exited fragment clear it here.
     */
    @Override
    protected void onInfoButtonClicked() {
        if (infoLoading) {
            return;
        }
        infoLoading = true;

        Thread infoLoader = new Thread() {

            @Override
            public void run() {
                Cursor c = null;
                try {
                    // Attempt to locate current note through synchronization
                    final String noteGuid = EvernoteService.findUpdatedGuid(getAccount(), getNoteGuid2(), 0);
                    if (linked) {
                        c = getAccount().getTagProvider().query(ScannableUris.getNotesUri(isNoteDeleted(), linked),
                                new String[]{"linked_notebook_guid", "title"},
                                "guid=?", new String[]{noteGuid}, null);
                    } else {
                        c = getAccount().getTagProvider().query(ScannableUris.getNotesUri(isNoteDeleted(), linked),
                                new String[]{"notebook_guid", "title"},
                                "guid=?", new String[]{noteGuid}, null);
                    }

                    if (c != null && c.moveToFirst()) {
                        String notebookGuid = c.getString(0);
                        String title = c.getString(1);

                        moveNoteGuid = noteGuid;
                        moveNotebookGuid = notebookGuid;
                        moveTitle = title;

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    infoLoading = false;
                                    return;
                                }

                                Intent i = new Intent();
                                i.setClass(mActivity, CeNavigation.NoteInfoResolver.resolveActivityClass());
                                Tracker.trackEvent("note", "note_action", "note_info", 0L);
                                i.setData(ScannableUris.getNotesUri(isNoteDeleted(), linked).buildUpon()
                                        .appendEncodedPath(getNoteGuid2()).build());
                                i.putExtra("NOTEBOOK_NAME", previousGuid);
                                i.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
                                i.putExtra("NOTE_GUID", getNoteGuid2());
                                if (permissions != null) {
                                    i.putExtra("PERMISSIONS",
                                            Permissions.toBundle(permissions));
                                }
                                i.putExtra("EXTRA_READ_ONLY", isNoteDeleted());
                                i.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote());
                                startActivityForResult(i, 107);
                            }
                        });

                    } else {
                        infoLoading = false;
                    }
                } catch (Exception e) {
                    infoLoading = false;
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

            }
        };
        infoLoader.start();
    }

    protected static final TagLogger LOGGER = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected Uri contentUri;
    protected String clickedText;

    /**
     * Reads the source resource's hash and mime, then replaces that resource in the note with the
     * result resource. A missing row throws, and any failure closes progress dialog 309 and shows
     * a toast on the UI thread. On success dialog 309 stays until a SAVE_NOTE_DONE broadcast
     * removes it in handleSyncEvent. Runs on the thread started by dialog 307's replace button.
     */
    protected void replaceResource(Uri srcUri, DraftResource resultResource) {
        LOGGER.debug("replaceResource()::srcUri=" + srcUri + "::resultResource=" + resultResource);
        byte[] hash = null;
        String mime = null;
        Cursor cursor = null;
        try {
            try {
                cursor = getAccount().getTagProvider().query(srcUri, new String[]{
                        "hash", "mime"
                }, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                } else {
                    LOGGER.error("replaceResource()::source uri not found ");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (hash == null) {
                throw new IOException();
            } else {
                DraftResource srcResource = new DraftResource(srcUri, hash, mime);
                new DraftEditHelper(getNoteGuid2(), linkedNotebookGuid, linked, getAccount().getAccountInfo()).replaceResource2(mActivity,
                        srcResource,
                        resultResource,
                        getAccount().getAccountInfo());
            }
        } catch (final Exception e) {
            LOGGER.error("replaceResource()::error" + e.toString(), e);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(309);
                    if (mActivity != null) {
                        ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Adds the broadcasts this screen reacts to; each action added here has its own branch in
     * handleSyncEvent.
     */
    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.scannable.action.CONTENT_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.scannable.action.REMINDER_UPDATED");
        intentFilter.addAction("com.obnevio.scannable.action.CORRUPTION_CLEARED");
        intentFilter.addAction("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED");
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");
    }

    /**
     * Per-item visibility: the card share item hides without a card view, tables needs resources
     * and a connection, the print items need app support, outline swaps its title by fitToScreen,
     * gallery needs an editable image, and the selection items follow the host's selection state.
     * Other items go to the base class.
     */
    @Override
    protected void updateMenuItem(Menu menu, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.note_view_share_bizcard:
                if (!(bizCardView instanceof CardscanBizCardView)) {
                    menuItem.setVisible(false);
                }
                // the base class still handles this item
                super.updateMenuItem(menu, menuItem);
                break;
            case R.id.ce_menu_tables:
                // contentDirty is set by loadResourceInfo when the note has at least one resource
                // row.
                if (contentDirty && !ServiceLocator.features().isOffline()) {
                    menuItem.setVisible(true);
                    menuItem.setEnabled(actionEnabled);
                } else {
                    menuItem.setVisible(false);
                }
                break;

            case R.id.note_menu_moto_print:
                if (!((Evernote) mActivity.getApplication()).isMotoPrintSupported2()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                break;

            case R.id.note_menu_print:
                if (!((Evernote) mActivity.getApplication()).isTaskifySupported()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                break;
            case R.id.ce_menu_outline:
                // When fit-to-screen is off, only the title changes and visibility is left as it
                // was.
                if (fitToScreenPossible) {
                    if (fitToScreen) {
                        menuItem.setVisible(true);
                        menuItem.setTitle(R.string.note_view_menu_original_size);
                    } else {
                        menuItem.setTitle(R.string.note_view_menu_fit_to_screen);
                    }
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.ce_menu_gallery:
                if (canEdit) {
                    menuItem.setVisible(true);
                    menuItem.setEnabled(actionEnabled);
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.ce_menu_select_enter:
                if (mActivity instanceof NoteListActions) {
                    NoteListActions actions = (NoteListActions) mActivity;
                    menuItem.setVisible(actions.canSelect() && actions.isSelectionActive() && !actions.isReadOnly());
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case R.id.ce_menu_select_exit:
                if (mActivity instanceof NoteListActions) {
                    NoteListActions actions = (NoteListActions) mActivity;
                    menuItem.setVisible(actions.canSelect() && actions.isSelectionActive() && actions.isReadOnly());
                } else {
                    menuItem.setVisible(false);
                }
                break;
            default:
                super.updateMenuItem(menu, menuItem);

        }

    }

    /**
     * Own notes only. Any queued refresh is replaced, so the last call wins: a 2000 ms call
     * followed by a 100 ms call runs once, 100 ms after the second call.
     */
    protected void scheduleDelayedRefresh(long delay) {
        if (!linked) {
            mHandler.removeCallbacks(delayedRunnable);
            mHandler.postDelayed(delayedRunnable, delay);
        }
    }

    /**
     * Builds dialogs by id. titleRes carries the message for 302 and 313; 302 returns null without
     * a valid message.
     */
    @Override
    public Dialog buildDialog(int dialogId, final int titleRes) {
        switch (dialogId) {
            case 302:
                if (titleRes <= 0) {
                    return null;
                }

                // These messages mean the note can't be shown, so OK or cancel also finishes the
                // activity; with any other message the dialog just closes.
                final boolean finishOnDismiss = titleRes == R.string.note_changed_elsewhere_message
                        || titleRes == R.string.note_view_permission_denied_message
                        || titleRes == R.string.note_no_longer_available_message
                        || titleRes == R.string.note_not_found_message
                        || titleRes == R.string.note_view_cannot_open;
                return new AlertDialog.Builder(mActivity).setTitle(R.string.note_cannot_open_title)
                        .setMessage(titleRes)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                betterRemoveDialog(302);
                                if (finishOnDismiss) {
                                    finishActivity();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                LOGGER.debug("onCancel");
                                if (finishOnDismiss) {
                                    finishActivity();
                                }
                            }
                        })
                        .create();
            case 313:
                final ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(titleRes));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            case 323:
                return DialogHelper.createTitledDialog(mActivity, R.string.back_to_work_chat_from_note_tooltip_title);
            case 318:
                return buildOverQuotaDialog();
            case 312:
                RepairDialog dlg = new RepairDialog(mActivity);
                // With no screen title, the note is marked repaired before the dialog shows;
                // failures are only logged.
                if (mScreenTitle == null) {
                    try {
                        getAccount().getSearchHelper().markRepaired(getNoteGuid2(), linked);
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }
                dlg.setMessage(Html.fromHtml(Evernote.getAppContext().getString(R.string.note_repair_dialog_message)));
                // The repair option is offered only when draft content exists for the note.
                if (!NoteDraft.hasDraftContent(getAccount(), getNoteGuid2(), linked)) {
                    dlg.hideRepairOption();
                }
                dlg.setListener(new RepairDialog.RepairListener() {
                    @Override
                    public void onIgnore() {
                        betterRemoveDialog(312);
                        finishActivity();
                    }

                    @Override
                    public void onRepairNote() {
                        betterRemoveDialog(312);

                        try {
                            // The repair runs with progress dialog 301 up. On success the note
                            // reloads; an error or exception shows a toast and finishes the
                            // activity.
                            EnmlAsyncTask enmlTask = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception e, Object output) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (e != null) {
                                            throw e;
                                        }
                                        loadNote();
                                    } catch (Exception ex) {
                                        LOGGER.error(ex);
                                        ToastUtils.showWithGravity(R.string.operation_failed_toast, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showDialog(301);
                            enmlTask.repairNote(getNoteGuid2(), linked, true, null);
                        } catch (Exception ex) {
                            LOGGER.error(ex);
                            ToastUtils.showWithGravity(R.string.operation_failed_toast, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRepairForAccount() {
                        betterRemoveDialog(312);

                        try {
                            EnmlAsyncTask enmlTask = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception e, Object output) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (e != null) {
                                            throw e;
                                        }
                                        loadNote();
                                    } catch (Exception ex) {
                                        LOGGER.error(ex);
                                        ToastUtils.showWithGravity(R.string.operation_failed_toast, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showDialog(301);
                            enmlTask.repairNoteForAccount(getAccount(), getNoteGuid2(), linked, true);
                        } catch (Exception ex) {
                            LOGGER.error(ex);
                            ToastUtils.showWithGravity(R.string.operation_failed_toast, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                });
                return dlg;

            case 322:
                return buildOverQuotaDialog();
            case 304: {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                LayoutInflater inflater = mActivity.getLayoutInflater();
                View syncAlertDialog = inflater.inflate(R.layout.sync_preferences_dialog, null);

                alert.setView(syncAlertDialog);

                // Lets the user pick a sync mode for a linked notebook from another account. Don't
                // sync starts checked and the offline choice shows only when the account allows
                // offline notebooks. If the choice changed, the notebook's sync_mode is updated
                // and a sync requested. OK, cancel and back all finish the activity.
                String name = getAccount().getNotebookProvider().getNotebookName(linkedNotebookGuid, true);
                alert.setTitle(String.format(mActivity.getString(R.string.linked_notebook_sync_dialog_title), name));

                final RadioGroup radioGroup = syncAlertDialog.findViewById(R.id.sync_pref_radio_group);
                RadioButton enableOfflineButton = syncAlertDialog.findViewById(R.id.sync_option_enable_offline);
                if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, getAccount())) {
                    enableOfflineButton.setVisibility(View.VISIBLE);
                } else {
                    enableOfflineButton.setVisibility(View.GONE);
                }

                RadioButton dontSync = syncAlertDialog.findViewById(R.id.sync_pref_radio_dont_sync);
                dontSync.setChecked(true);

                final int radioInit = radioGroup.getCheckedRadioButtonId();

                alert.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int selectedID = radioGroup.getCheckedRadioButtonId();

                        if (radioInit != selectedID) {
                            // Don't sync maps to NEVER, offline to ALL and metadata to META; NONE
                            // remains only if no known button is checked.
                            SharePrivilege pref = SharePrivilege.NONE;
                            switch (selectedID) {
                                case R.id.sync_pref_radio_dont_sync:
                                    LOGGER.info("Don't Sync Chosen");
                                    pref = SharePrivilege.NEVER;
                                    break;
                                case R.id.sync_option_enable_offline:
                                    LOGGER.info("Offline Chosen");
                                    pref = SharePrivilege.ALL;
                                    break;
                                case R.id.sync_pref_radio_meta:
                                    LOGGER.info("Sync Chosen");
                                    pref = SharePrivilege.META;
                                    break;
                            }

                            ContentValues values = new ContentValues();
                            values.put("sync_mode", pref.getValue());
                            getAccount().getSyncClock().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "guid=?",
                                    new String[]{linkedNotebookGuid});

                            SyncService.requestSync(Evernote.getAppContext(), null, "notebook {" + linkedNotebookGuid + "} not synced, " + getClass().getName());

                        }
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                alert.setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                return alert.create();
            }
            case 319:
                return RelatedContentManager.createEducationDialog(mActivity, 0);
            default:
                return super.buildDialog(dialogId, titleRes);
        }
    }

    /**
     * Stores the full-screen state and hides the keyword bar while full screen. On tablets it also
     * reloads the page and passes the state to a NoteViewActivity host.
     */
    public void setReadOnlyMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (mActivity != null) {
            keywordHighlighter.updateVisibility(!fullScreen);
            if (ScreenUtil.isTablet()) {
                if (webView != null) {
                    webView.reload();
                }
                if (mActivity instanceof NoteViewActivity) {
                    NoteViewActivity activity = (NoteViewActivity) mActivity;
                    if (activity != null) {
                        activity.setFullScreen(fullScreen);
                    }
                }
            }
        }
    }

    /**
     * Shows progress dialog 313, stops the pending lock check, and asks for the note to be updated
     * locally with lockListener as the callback; the UPDATE_NOTE result closes the dialog. A
     * synchronous failure closes it here and shows a toast.
     */
    @Override
    protected void onNoteRefreshed() {
        try {
            Tracker.logEvent("note", "note_action", "refresh", 0L);
            betterShowDialog(313, R.string.note_updating_progress);
            mHandler.removeCallbacks(lockCheckRunnable);
            getAccount().getLinkedNotebookHelper().updateLocalNote(getNoteGuid2(), linked, linkedNotebookGuid, sharingHelper, businessNote, lockListener);
            onNoteRemoteUpdated();
        } catch (Throwable t) {
            betterRemoveDialog(313);
            mHandler.removeCallbacks(lockCheckRunnable);
            ToastUtils.show(R.string.operation_failed_toast, Toast.LENGTH_LONG);
            LOGGER.error("reloadNote() exception:", t);
        }
    }

    /**
     * Forgets the loaded hash so the refreshed content is reloaded even when it is identical.
     */
    @Override
    protected void onLockStateChanged() {
        pageLoadState.reset3();
        onNoteRefreshed();
    }

    @Override
    protected void refreshReminderUI() {
        // Reads the reminder from the current cursor before the base class draws it, so noteHelper
        // must be set.
        reminder = noteHelper.getReminder(0);
        super.refreshReminderUI();
    }

    public void startSlideshow() {
        startSlideshowWithParams(null, null);
    }

    @Override
    protected void initNoteHeaderView() {
        // Removing the key listener stops the title from taking typed input.
        super.initNoteHeaderView();
        headerTitle.setKeyListener(null);
    }

    /**
     * Phones show the header in the toolbar unless the note is deleted; tablets get it through
     * getTitleCustomView instead.
     */
    @Override
    @Deprecated
    public View getCustomView() {
        if (!ScreenUtil.isTablet() && !isNoteDeleted())
            return topContainer;
        else
            return null;
    }

    @Override
    public int getOptionMenuResId() {
        return ScreenUtil.isTablet() ? R.menu.note_view_options_tablet : R.menu.note_view_options_phone;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (!ScreenUtil.isTablet()) {
            return null;
        }
        // Detached first because a view can only have one parent.
        ViewUtils.detachFromParent(topContainer);
        return topContainer;
    }

    public void startSlideshowWithParams(String guid, Integer resourceIndex) {
        Tracker.logEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
        openGallery(guid, resourceIndex);
    }

    /**
     * Audio is paused before control passes to another screen.
     */
    @Override
    public void handleFragmentAction(Intent intent, int fragmentCode) {
        audioPlayer.pause();

        super.handleFragmentAction(intent, fragmentCode);
    }

    /**
     * Turns a note link into an editor URI off the UI thread. The fourth path segment is the share
     * key; it is looked up one way for linked notes and the other way for own notes, and if that
     * finds nothing the other lookup is tried. If neither finds a guid the original link is passed
     * on unchanged. The editor opens with the result while the fragment is attached.
     */
    protected void openResolvedUri(final Uri uri) {
        (scanTask = new AsyncTask<Uri, Void, Uri>() {

            @Override
            protected void onPreExecute() {
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(true);
                }
            }

            @Override
            protected Uri doInBackground(Uri... params) {
                Uri noteUri = params != null && params.length > 0 ? params[0] : null;
                if (noteUri == null) {
                    return null;
                }
                List<String> paths = noteUri.getPathSegments();
                boolean linkedNote = linked;

                // The share key is the fourth path segment; it is used to look up the note guid
                String shareKey = null;
                String resolvedGuid = null;
                try {
                    shareKey = paths.get(3);
                    String noteGuid;
                    if (linkedNote) {
                        noteGuid = getAccount().getSearchHelper().getGuidFromShareKey(shareKey);
                    } else {
                        noteGuid = getAccount().getSearchHelper().getLinkedGuid(shareKey, false);
                    }

                    if (!TextUtils.isEmpty(noteGuid)) {
                        if (linkedNote) {
                            resolvedGuid = noteGuid;
                        }
                        // For own notes resolvedGuid stays null, so the URI is built from the
                        // share key alone.
                        return NoteLinkUtils.buildNoteUri(getAccount(), shareKey, resolvedGuid);
                    }
                } catch (Exception e) {
                    // retried below with the other lookup
                }

                // Not resolved; try the other kind of lookup
                boolean otherLookup = !linkedNote;
                try {
                    String noteGuid;
                    if (otherLookup) {
                        noteGuid = getAccount().getSearchHelper().getGuidFromShareKey(shareKey);
                    } else {
                        noteGuid = getAccount().getSearchHelper().getLinkedGuid(shareKey, false);
                    }
                    if (!TextUtils.isEmpty(noteGuid)) {
                        return NoteLinkUtils.buildNoteUri(getAccount(), shareKey, otherLookup ? noteGuid : resolvedGuid);
                    }
                } catch (Exception e) {
                    // fall back to the original uri
                }
                // Passed through unchanged
                return noteUri;
            }

            // Open the editor with the resolved uri
            @Override
            protected void onPostExecute(Uri routeUri) {
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(false);

                    Intent intent = new Intent();
                    intent.setClass(mActivity.getApplicationContext(), CeNavigation.NoteActivityResolver.resolveNoteEditor());

                    startActivity(intent.setData(routeUri));
                }
            }

        }).execute(new Uri[]{uri});
    }
    AsyncTask<Uri, Void, Uri> scanTask;

    /**
     * Sets the note identity from the intent under lockObject. A note link takes the guid from
     * segment 3 and, with more than five segments, a linked notebook from the last one; a public
     * URL gives the guid; a direct content URI gives account, optional notebook and guid and must
     * match the signed-in user; otherwise the extras are parsed. Then permissions are refreshed,
     * pending toggles flushed and message 107 starts the load.
     */
    @Override
    public boolean handleIntent(Intent intent) {
        Uri uri;

        LOG21.debug("handleIntent(" + Log2.describeIntent(intent) + ")");
        super.handleIntent(intent);

        isIntentHandled = false;

        // All four must hold. getAccount().getAccountInfo() is dereferenced without a check further down.
        if (!ServiceLocator.accountManager().hasAccounts() || mActivity == null || getAccount().getAccountInfo() == null || intent == null) {
            LOG21.debug("Unable to handle intent: Intent null, or Fragment has not been initialized.");
            return false;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            inviteInfo = bundle.getParcelable("MSG_INVITE_INFO_EXTRA");
        } else {
            inviteInfo = null;
        }

        clearNotificationExtras(bundle);

        synchronized (lockObject) {
            if ("android.intent.action.VIEW".equals(intent.getAction()) || intent.getData() != null) {
                uri = intent.getData();
                if (NoteLinkUtils.isEvernoteNoteLinkUri(uri)) {
                    List<String> segments = uri.getPathSegments();
                    try {
                        setGuid3(segments.get(3));
                        int size = segments.size();
                        // Six segments [a, b, c, G, d, N] give guid G, linked notebook N and
                        // linked true; five or fewer leave the notebook as it was.
                        if (size > 5) {
                            try {
                                linkedNotebookGuid = segments.get(segments.size() - 1);
                                if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                                    linked = true;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        ToastUtils.show(R.string.invalid_note_link_toast, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else if (PublicNoteUrl.isValidUri(uri)) {
                    try {
                        setGuid3(PublicNoteUrl.fromUri(uri).getNoteGuid());
                    } catch (Exception e) {
                        ToastUtils.show(R.string.invalid_note_link_toast, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                } else {
                    try {
                        LOG21.info("uri=" + uri + "   Direct link to note with data uri");
                        if (uri != null && uri.toString().startsWith(ScannableUris.scannableUri.toString())) {
                            List<String> pathSegments = uri.getPathSegments();
                            if (pathSegments != null) {
                                String acctId = null;
                                // Two segments are account and guid; three are account, linked
                                // notebook and guid. A missing account segment gives 0 for the
                                // comparison below.
                                if (pathSegments.size() == 2) {
                                    acctId = pathSegments.get(0);
                                    setGuid3(pathSegments.get(1));
                                } else if (pathSegments.size() == 3) {
                                    acctId = pathSegments.get(0);
                                    linkedNotebookGuid = pathSegments.get(1);
                                    setGuid3(pathSegments.get(2));
                                    linked = true;
                                }

                                int aId = !TextUtils.isEmpty(acctId) ? Integer.valueOf(acctId).intValue() : 0;
                                // A URI for a different account shows permission denied, which
                                // finishes the activity when dismissed.
                                if (aId != getAccount().getAccountInfo().getUserId()) {
                                    showErrorDialog(R.string.note_view_permission_denied_message);
                                    return false;
                                }
                            }
                        }
                        if (TextUtils.isEmpty(getNoteGuid2())) {
                            ToastUtils.show(R.string.invalid_note_link_toast, Toast.LENGTH_LONG);
                            finishActivity();
                            return false;
                        }
                    } catch (Exception e) {
                        ToastUtils.show(R.string.invalid_note_link_toast, Toast.LENGTH_LONG);
                        finishActivity();
                        return false;
                    }
                }
            } else if (bundle != null) {
                IntentParser parser = IntentParser.from(intent);
                setGuid3(parser.getNoteGuid());
                if (parser.hasLinkedNotebook()) {
                    linkedNotebookGuid = parser.getNotebookGuid();
                } else {
                    fallbackNoteGuid = parser.getNotebookGuid();
                }

                businessNote = bundle.getBoolean("IS_BUSINESS_NB", false);
                noteSource = ContentClass.fromBundle(bundle);

                // -1 marks an absent extra, so restrictions already known are kept.
                int intExtra = bundle.getInt("NOTE_RESTRICTIONS", -1);
                if (intExtra != -1) {
                    documentHelper = SharePermissionsMapper.toPermissions(intExtra);
                }
                intExtra = bundle.getInt("LINKED_NB_RESTRICTIONS", -1);
                if (intExtra != -1) {
                    sharingHelper = NotebookFlags.toRestrictions(intExtra);
                }
                needsRefresh = bundle.containsKey("EXTRA_KEY");
                if (needsRefresh) {
                    refreshToolbar();
                }
                linked = parser.hasLinkedNotebook();
            }
        }

        refreshPermissions();

        syncCheckBoxState();

        if(fullScreen)
            setReadOnlyMode(fullScreen);

        mHandler.sendEmptyMessage(107);

        mIntent = intent;
        return true;
    }

    @Override
    protected void handleSearchClick() {
        super.handleSearchClick();
    }

    /**
     * Refreshes the note view in response to sync broadcasts, where applicable.
     *
     * @param context The context passed from BroadcastReceiver
     * @param intent  The intent passed from BroadcastReceiver
     */
    @Override
    public boolean handleSyncEvent(final Context context, final Intent intent) {
        // Each action is checked against the shown note before acting, and most answer by sending
        // message 101 to rebuild the cursor. Content and sync updates are skipped while checkbox
        // toggles are pending, so a refresh doesn't discard them. Handled actions fall through to
        // the base class, except where a branch returns false early.
        LOG21.info("handleSyncEvent()::start::mbExited=" + mbIsExited + " action=" + intent.getAction());

        // A null noteHelper means no note is loaded; the usn comparison below needs it.
        if (!isAttachedToActivity() || mbIsExited || noteHelper == null) {
            return false;
        }
        final String action = intent.getAction();
        final String guid = intent.getStringExtra("guid");

        if ("com.obnevio.scannable.action.CONTENT_DONE".equals(action)) {
            // Skipped while a page load is in flight, and when the broadcast's usn equals the
            // cursor's: usn 57 against a cursor at 57 does nothing.
            if (TextUtils.equals(guid, getNoteGuid2()) && !pageLoadState.hasNextContent()) {
                if (intent.getIntExtra("usn", 0) != noteHelper.getUsn(0) &&
                        !hasCheckBoxBlocks()) {
                    LOG21.debug("ACTION_CONTENT_DONE refreshing note");
                    mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.scannable.action.SYNC_DONE".equals(action) && !hasCheckBoxBlocks()) {
                // needsReminderRefresh runs on a thread, and 101 is posted only when it reports
                // true.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (needsReminderRefresh()) {
                            LOG21.debug("Newer version downloaded, refreshing note");
                            mHandler.sendEmptyMessage(101);
                        }
                    }
                }).start();
        } else if ("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid2())) {
                // Resource changes clear the loaded hash so the next load isn't skipped as already
                // shown.
                pageLoadState.reset3();
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.scannable.action.REMINDER_UPDATED".equals(action)) {
            if (TextUtils.equals(intent.getStringExtra("note_guid"), getNoteGuid2())) {
                mHandler.sendEmptyMessage(101);
            }
        } else if ("com.obnevio.scannable.action.CHUNK_DONE".equals(action)) {
            if (!linked) {
                return false;
            }
            LOG21.debug("NoteViewFragment::BroadcastActions.ACTION_CHUNK_DONE refreshing");
            String linkedNBGuid = intent.getStringExtra("linked_notebook_guid");
            if(!TextUtils.isEmpty(linkedNBGuid) && linkedNBGuid.equals(linkedNotebookGuid)) {
                refreshPermissions();
            }
        } else if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {

            if (3 == intent.getIntExtra("note_type", 0)) {
                return false;
            }

            removeDialog(309);

            if (getNoteGuid2() == null) {
                return false;
            }

            // A save under a new guid is followed only when old_guid is the shown note: the guid
            // switches, and a true result from switchAccount stops here. Saves of other notes are
            // ignored.
            if (!getNoteGuid2().equals(intent.getStringExtra("note_guid"))) {
                if (getNoteGuid2().equals(intent.getStringExtra("old_guid"))) {
                    setGuid3(intent.getStringExtra("note_guid"));

                    if (switchAccount(ServiceLocator.accountManager().getAccountFromIntent(intent))) {
                        return false;
                    }

                    if (intent.hasExtra("is_linked_flag")) {
                        linked = intent.getBooleanExtra("is_linked_flag", false);
                    }
                } else {
                    return false;
                }
            }
            LOG21.debug("ACTION_SAVE_NOTE_DONE refreshing note");

            pageLoadState.reset3();
            mHandler.sendEmptyMessage(101);
        } else if ("com.obnevio.scannable.action.NOTE_UPLOADED".equals(action)) {
            // Type 1 with a new guid switches to it; type 2, the default, refreshes only when
            // resources changed. In both cases the loaded hash is cleared first.
            int type = intent.getIntExtra("note_type", 2);
            if (TextUtils.equals(intent.getStringExtra("old_guid"), getNoteGuid2())) {
                pageLoadState.reset3();
                if (type == 1 && !TextUtils.isEmpty(guid)) {
                    LOG21.debug("new note uploaded" + " currentGuid=" + getNoteGuid2() + " oldGuid=" + intent.getStringExtra("old_guid") + " newGuid=" + intent.getStringExtra("guid"));
                    setGuid3(guid);
                    LOG21.debug("ACTION_NOTE_UPLOADED refreshing note");
                    mHandler.sendEmptyMessage(101);
                } else if (type == 2 && intent.getBooleanExtra("EXTRA_NOTE_RESOURCES_UPDATED", false)) {
                    LOG21.debug("ACTION_NOTE_UPLOADED: NOTE_RESOURCES_UPDATED => refreshing note");
                    mHandler.sendEmptyMessage(101);
                }
            }
        } else if ("com.obnevio.scannable.action.CORRUPTION_CLEARED".equals(action)) {
            try {
                if (TextUtils.equals(guid, getNoteGuid2())) {
                    betterRemoveDialog(312);
                }
            } catch (Throwable e) {
                LOG21.error(e);
            }
        }

        return super.handleSyncEvent(context, intent);
    }

    /**
     * Keeps the header, slide layout and skittle in step with page scrolling. An empty trackSwipe
     * result changes nothing; a value says whether to collapse. When the slide layout is at most
     * half the page height, it follows that value once the page scrolls past the header; otherwise
     * an open layout is forced to rest. The skittle follows the value in both cases.
     */
    @Override
    public void onWebViewScrolled(int left, int top, int oldLeft, int oldTop) {
        retryCount = top;
        if (isLayoutLocked) {
            restoreScrollState();
            return;
        }
        restoreScrollState();

        Optional<Boolean> result = scrollHelper.trackSwipe(top, oldTop);

        if (result.isPresent()) {
            boolean b = result.get();

            // A 300 px slide layout against a 900 px web view passes, since 600 ≤ 900, and the
            // direction is applied; against a 500 px web view the layout is forced to rest
            // instead.
            if (slideLayout.getHeight() * 2.0F <= webView.getHeight()) {
                if (slideLayout.isCollapsed() != b) {

                    int firstVisibleItem = contentFrame.getHeight();
                    if (top > firstVisibleItem) {
                        if (oldTop <= firstVisibleItem && b && slideLayout.getCurrentOffset() == slideLayout.getRestOffset()) {//刚好滑到标题页并且再向上滑一下
                            slideLayout.setImmediateRestState(true, 0, true);
                            contentFrame.scrollTo(0, top);
                        } else {
                            slideLayout.setCollapsed(b);
                            if (!b) {
                                slideLayout.requestLayout();
                            }
                            contentFrame.scrollTo(0, 0);
                        }
                        scrollHelper.reset();
                    }
                }
            } else {
                if(!slideLayout.isCollapsed()) {
                    slideLayout.setImmediateRestState(true, 0, true);//强制收起
                    contentFrame.scrollTo(0, top);
                }
            }

            // Resetting the tracker after a change means the next swipe is measured from here.
            if (editSkittle.isCollapsed() != b) {
                editSkittle.setCollapsed(b);
                scrollHelper.reset();
            }
        }
    }

    @Override
    public boolean isBusiness() {
        return businessNote;
    }

    /**
     * The confirmed title is used as the password for attachmentInfo's block. Decryption runs on
     * the thread pool, with decryptAlternate for AES blocks. Success stores the text and asks the
     * page to replace the block by index, and the page then fetches it through
     * getDecryptedContent; failure toasts and reopens the prompt. The task is started on the UI
     * thread.
     */
    @Override
    protected void onTitleConfirmed(final String title) {

        final AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
                setProgressBarVisibility(true);
            }

            protected String doInBackground(Void... aVoidArr) {
                if (isAttachedToActivity()) {
                    ResourceInfo info = attachmentInfo;
                    if (info != null) {
                        if (info.checked) {
                            return EvernoteEncryption.decryptAlternate(info.encryptedContent, title);
                        }
                        return EvernoteEncryption.decrypt(info.encryptedContent, title);
                    }
                }

                // Reached when the fragment is detached or no block is pending; the block is
                // cleared in both cases.
                attachmentInfo = null;
                return null;
            }

            protected void onPostExecute(String decryptedText) {
                if (isAttachedToActivity() && attachmentInfo != null) {
                    setProgressBarVisibility(false);
                    if (decryptedText == null) {
                        ToastUtils.show(R.string.decrypt_text_failed_toast, Toast.LENGTH_LONG);
                        showDecryptError();
                    } else {
                        attachmentInfo.decryptedContent = decryptedText;
                        webView.loadUrl("javascript:replaceEncryptedBlockAtIndexWithContent(" + Integer.toString(attachmentInfo.index) + ");");
                    }
                }
            }
        };

        this.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    /**
     * Swaps the edit skittle for the bottom sync banner. The banner is inflated from its stub on
     * first show; tapping it dismisses it for good on this screen, and its link opens the sync
     * help page.
     */
    protected void setOverlayVisible(boolean b) {
        this.editSkittle.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        if (this.overlayView != null) {
            this.overlayView.setVisibility(b ? View.VISIBLE : View.GONE);
        } else if (b) {
            View view = getView();
            if (view != null) {

                ViewStub viewStub = view.findViewById(R.id.bottom_banner_stub);
                this.overlayView = viewStub.inflate();
                if (this.overlayView != null) {
                    this.overlayView.setVisibility(View.VISIBLE);
                    this.overlayView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            bottomBannerDismissed = true;
                            setOverlayVisible(false);
                        }
                    });
                    final View actionView = this.overlayView.findViewById(R.id.view_web);
                    actionView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            startActivity(WebActivity.createPlainIntent(mActivity, Uri.parse(SyncService.getSyncHelpUri())));
                        }
                    });
                    actionView.setPadding(AppHelper.dpToPx(10.0F), 0, AppHelper.dpToPx(10.0F), 0);
                }
            }
        }
    }

    protected void showDecryptError() {
        // Uses the pending block's hash in the prompt, so attachmentInfo must be set.
        buildNoteTitleDialog(this.attachmentInfo.hash).show();
    }

    /**
     * Dialog 302 shows the message, and buildDialog finishes the activity for the note-unavailable
     * messages.
     */
    public void showErrorDialog(final @StringRes int id) {
        betterShowDialog(302, id);
    }

    /**
     * Makes the web view's containers visible; errors are only logged.
     */
    public void showWebView2() {
        try {
            ViewGroup layout = mActivity.findViewById(R.id.webview_layout);
            if (layout != null) {
                View view = (View) layout.getParent();
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            if (webView != null) {
                ((ViewGroup) webView.getParent()).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            LOG21.error("showWebView()::error", ex);
        }
    }

    /**
     * A successful refresh rebuilds the cursor through message 101 and updates the skittle.
     */
    @Override
    protected void onRefreshDone(boolean success) {
        if (success) {
            mHandler.sendEmptyMessage(101);
            updateEditSkittle();
        }
    }

    /**
     * Worker thread. Scans the note's resources to set fitToScreenPossible, contentDirty, canEdit,
     * lastCheckTime and lastModifiedTime. Linked notes are queried by note and linked notebook
     * guid. Query errors are swallowed, which leaves the values at their reset state or partly
     * set.
     */
    public void loadResourceInfo(final String source, final String sourceApplication, final String guid, final String lguid) {
        fitToScreenPossible = false;
        contentDirty = false;
        canEdit = false;
        upsellableMimes = false;
        lastCheckTime = 0;

        // Web clips and mail notes, judged by their source string, never allow fit-to-screen.
        boolean isEnex = ("web.clip".equalsIgnoreCase(source)) || ("mail.smtp".equalsIgnoreCase(source)) || ("mail.clip".equalsIgnoreCase(source));

        lastModifiedTime = 0;
        if (!canEditNote) {
            lastModifiedTime = attachmentPosition;
        }

        Cursor cursor = null;
        try {
            // get proper cursor
            String noteGuidStripped = EvernoteService.findUpdatedGuid(getAccount(), guid, 0);
            if (lguid != null) {
                String[] resourcesWhereArgs = {noteGuidStripped, lguid};
                cursor = getAccount().getTagProvider().query(ScannableUris.LinkedResources.uri,
                        RESOURCES_PROJECTION, RESOURCES_WHERE_CLAUSE_INNER, resourcesWhereArgs, null);
            } else {
                cursor = getAccount().getTagProvider().query(ScannableUris.Resources2.uri,
                        RESOURCES_PROJECTION, RESOURCES_WHERE_CLAUSE, new String[]{noteGuidStripped}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    contentDirty = true;
                    String mime = cursor.getString(1);
                    final boolean notCached = cursor.getInt(2) == 0;
                    if (notCached) {
                        // Each uncached resource adds its length: two uncached ones of 1,000 and
                        // 2,500 bytes plus a cached one add 3,500.
                        lastModifiedTime += cursor.getInt(3);
                    }

                    if (!TextUtils.isEmpty(mime)) {
                        String signature = cursor.getString(4);
                        if (mime.startsWith("image/")) {
                            // An image without an ink signature counts as editable and adds its
                            // length to lastCheckTime.
                            if (signature == null) {
                                canEdit = true;
                                lastCheckTime += cursor.getInt(3);
                            }

                            // Fit-to-screen needs an image that isn't from a web or mail clip,
                            // with no source application or DALTETRO.
                            if (!isEnex && (TextUtils.isEmpty(sourceApplication) || ContentClass.DALTETRO.getValue().equals(sourceApplication))) {
                                fitToScreenPossible = true;
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Falls back to the activity's intent, merges extras saved as bextra, then handles the intent,
     * which starts the load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LOG21.debug("onActivityCreated()");

        if (mIntent == null) {
            mIntent = mActivity.getIntent();
        }

        if (savedInstanceState != null) {
            Bundle bundleExtra = savedInstanceState.getBundle("bextra");
            mIntent.putExtras(bundleExtra);
        }

        handleIntent(mIntent);
    }

    private static final String RESOURCES_WHERE_CLAUSE = "note_guid=?";
    private static final String RESOURCES_WHERE_CLAUSE_INNER = "note_guid=? AND linked_notebook_guid=?";
    /**
     * Column order matters: loadResourceInfo reads index 1 as mime, 2 as the cached flag, 3 as
     * length and 4 as the ink signature.
     */
    private static final String[] RESOURCES_PROJECTION = {"guid", "mime", "cached", "length", "ink_signature"};

    protected boolean needsRefresh;

    protected boolean isIntentHandled;

    protected String extraInfo;

    /**
     * If an animation is pending and the page hasn't finished, the loading state is redrawn for
     * the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (animationPending && !animating) {
            if (fadeAnimation != null) {
                AnimationUtils2.cancelAnimation(fadeAnimation);
                fadeAnimation = null;
            }
            showLoadingState();
        }
    }

    /**
     * Markup and edit results (103, 105) arrive either as RESOURCE JSON or as a file URI. New
     * content, meaning RESULT_OK or a file time later than before the editor opened, shows dialog
     * 307; otherwise the pending result is dropped with a toast. Other codes update tags, the
     * notebook, the reminder, messages, premium state, task creation or the info flag. Any chosen
     * message is toasted before the base class runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG21.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);

        int message = -1;

        switch (requestCode) {
            case 103:
            case 105: {
                long resLastModified = -1;

                if (data != null && data.hasExtra("RESOURCE")) {
                    /*
                     * The result is in the form of a JSON string.
                     */

                    String resultJSON = data.getStringExtra("RESOURCE");
                    if (resultJSON != null) {
                        try {
                            JSONObject jsonResource = new JSONObject(resultJSON);
                            resultResource = new DraftResource(jsonResource);

                            // A resource without a URI counts as a parse failure and ends this
                            // case with the failure toast.
                            if (resultResource.getUri() == null) {
                                throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is "
                                        + "missing the URI.");
                            }

                            resLastModified = FileUtils2.getLastModified(resultResource.getUri());
                        } catch (Exception e) {
                            LOG21.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                            SystemUtils.reportException(new AppException(e));
                            message = R.string.operation_failed_toast;
                            break;
                        }
                    }
                } else {
                    // The new data is in the URI
                    if (data != null && data.getData() != null) {
                        pendingUri = data.getData();
                    }

                    resLastModified = FileUtils2.getLastModified(pendingUri);
                }

                // The editor returned cancelled but the file time went from 1000 to 2000: the
                // change is still offered.
                if (resultCode == Activity.RESULT_OK || resLastModified > modifiedTimestamp) {
                    // Post a runnable to handle the rest of our work.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Any earlier copy of dialog 307 is removed first so only one shows.
                            if (isPendingDialog) {
                                removeDialog(307);
                            }

                            showDialog(307);
                            isPendingDialog = true;
                        }
                    });

                } else {
                    // No new content
                    message = R.string.note_content_not_added;
                    pendingUri = null;
                    resultResource = null;
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                    headerView.updateTags(tags, null);
                }
                break;
            }
            case 3: {
                handleNotebookResult(resultCode, data);
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    handleReminderDatePicked2(data);
                }
                break;
            }
            case 100: {
                MessageManager mm = MessageManager.getInstance2();
                mm.showDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.NOTE_DONE);
                break;
            }

            case 8: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    headerView.onPremiumResult();
                }
                break;
            }
            case 102: {
                if (data != null && data.getBooleanExtra("create_taskify_result", false)) {
                    message = R.string.add_to_task_success;
                } else {
                    message = R.string.add_to_task_failed;
                }
                break;
            }
            case 107: {
                infoLoading = false;
                break;
            }
            default: {
                break;
            }
        }
        if (message != -1) {
            ToastUtils.show(message, Toast.LENGTH_SHORT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflates the menu chosen in contextMenuId. For images it hides view-link when there is no
     * link target and shows markup, disabled when the note has a content class; for audio it shows
     * play and hides view-attachment.
     */
    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        int ctxMenuId = this.contextMenuId;
        mActivity.showingContextMenu(this);
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(ctxMenuId, menu);

        if (ctxMenuId == R.menu.note_view_image_context && TextUtils.isEmpty(clickedImageUrl)) {
            MenuItem viewLinkMenuItem = menu.findItem(R.id.note_context_view_link);
            viewLinkMenuItem.setVisible(false);
        }

        if (clickedMimeType != null) {
            final boolean isImage = clickedMimeType.startsWith("image");
            final boolean isAudio = clickedMimeType.startsWith("audio");

            if (isImage) {
                final MenuItem imageMarkup = menu.findItem(R.id.menu_image_markup);
                if (imageMarkup != null) {
                    imageMarkup.setVisible(true);
                    if (!TextUtils.isEmpty(noteHelper.getContentClass(0).getValue())) {
                        imageMarkup.setEnabled(false);
                    }
                }
            } else if (isAudio) {
                final MenuItem play = menu.findItem(R.id.note_context_play);
                if (play != null) {
                    play.setVisible(true);
                }

                final MenuItem view = menu.findItem(R.id.context_menu_view_attachment);
                if (view != null) {
                    view.setVisible(false);
                }
            }
        } else {
            LOG21.warn("onCreateContextMenu()::mMime is null");
        }
    }

    /**
     * canSyncNote is cleared first so links work again after any choice. Viewing an image opens
     * the gallery at the tapped URL; other types go through handleLink.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        canSyncNote = false;
        switch (item.getItemId()) {
            case R.id.note_context_play:
            case R.id.context_menu_view_attachment: {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L);
                String mime = clickedMimeType;
                if (mime != null && mime.startsWith("image")) {
                    startSlideshowWithParams(clickedUrl, null);
                } else {
                    handleLink(clickedUrl);
                }
                return true;
            }
            case R.id.note_context_view_link: {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "open", 0L);
                handleLink(clickedImageUrl);
                return true;
            }
            case R.id.note_context_save:
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L);
                exportResource(getAccount(), clickedUrl, getNoteGuid2(), this.linked);
                return true;
            case R.id.menu_image_markup:
                startImageMarkup();
                return true;
            case R.id.markup_bar_first_action:
                downloadResource(Uri.parse(clickedUrl), "edit");
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * When editing items may show, a restricted or previewing header leaves settings visible,
     * disables sharing and hides everything else; otherwise the base class prepares the menu.
     */
    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        updateEditSkittle();

        if (menu != null && updateMenuVisibility(menu)) {
            if (!updateMenuVisibility(menu)) {
                return;
            }

            if (headerView.isRestricted() || headerView.isPreviewing()) {
                for (MenuItem item : ActionBarUtils.getMenuItems(menu)) {
                    switch (item.getItemId()) {
                        case R.id.note_menu_share_workchat:
                            // intentional fall-through
                        case R.id.note_menu_share:
                            setMenuItemEnabled(item, false);
                            break;
                        case R.id.note_menu_settings:
                            item.setVisible(true);
                            break;
                        default:
                            item.setVisible(false);
                            break;
                    }
                }
            } else {
                super.onPrepareOptionsMenuInternal(menu);
            }
        }
    }

    /**
     * Builds progress dialogs 301, 306 and 309; 306 cancels attachmentTask when cancelled and 309
     * can't be cancelled. 307 asks whether to replace or append a markup result, and 308 confirms
     * discarding it; cancelling 307 leads to 308, whose cancel button returns to 307.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 301: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.note_view_loading_progress));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                dialog = pd;
                break;
            }
            case 306: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.note_view_loading_progress));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (attachmentTask != null) {
                            attachmentTask.cancel(true);
                        }
                    }
                });
                dialog = pd;
                break;
            }
            case 309: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(R.string.markup_apply_progress));
                pd.setIndeterminate(true);
                pd.setCancelable(false);
                dialog = pd;
                break;
            }
            case 307: {
                final AnalyticsTracker tracker = new AnalyticsTracker(mActivity, "ENAndroid");
                tracker.trackPage(new PageView2("NoteViewFragment"));
                dialog = new ENAlertDialogBuilder(mActivity).setTitle(R.string.markup_replace_or_append_title)
                        .setCancelable(true).setPositiveButton(R.string.markup_replace_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tracker.trackEvent(new AnalyticsEvent("send", "option_selected",
                                                "replace_button"));
                                        isPendingDialog = false;
                                        removeDialog(307);

                                        // The work runs on a thread that reads sourceUri there,
                                        // with resultResource taking precedence over pendingUri.
                                        // Both are cleared afterwards whatever happened.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DraftResource resource = resultResource;
                                                if (resource == null && pendingUri != null) {
                                                    DraftResource markedupResource = new DraftResource();
                                                    markedupResource.setUri(pendingUri);
                                                    replaceResource(sourceUri, markedupResource);
                                                } else if (resource != null) {
                                                    replaceResource(sourceUri, resource);
                                                }

                                                resultResource = null;
                                                pendingUri = null;
                                            }
                                        }).start();

                                        showDialog(309);
                                    }
                                }).setNegativeButton(R.string.add_res_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tracker.trackEvent(new AnalyticsEvent("send", "option_selected", "append_button"));
                                isPendingDialog = false;
                                removeDialog(307);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DraftResource resource = resultResource;
                                        if (resource == null && pendingUri != null) {
                                            DraftResource markedupResource = new DraftResource();
                                            markedupResource.setUri(pendingUri);
                                            appendMarkedUpResource(markedupResource);
                                        } else if (resource != null) {
                                            appendMarkedUpResource(resource);
                                        }
                                        pendingUri = null;
                                        resultResource = null;
                                    }
                                }).start();

                                showDialog(309);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                isPendingDialog = false;
                                showDialog(308);
                            }
                        }).create();
                break;
            }
            case 308: {
                dialog = new AlertDialog.Builder(mActivity).setTitle(R.string.discard_markup_title)
                        .setMessage(R.string.discard_markup_message).setCancelable(true)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(308);
                            }
                        }).setNegativeButton(R.string.dialog_cancel_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(308);
                                showDialog(307);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(308);
                            }
                        }).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Restores the displayed dialog id before the base onCreate and shows it again only when
     * handleMenuItem accepts it for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            displayedDialogId = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1);
        }

        // Show the dialog that was displayed before the state was saved
        if (displayedDialogId > 0 && handleMenuItem(displayedDialogId)) {
            betterShowDialog(displayedDialogId);
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * Unregisters the screen-off receiver, then under syncLock drops queued loads, stops audio and
     * the web view, cancels running tasks and clears the header, so web view callbacks that take
     * syncLock see the exited state. Pending image downloads are cancelled on a separate thread.
     */
    @Override
    public void onDestroy() {
        try {
            if (screenOffReceiver != null) {
                LOG21.debug("onDestroy screen off receiver unregistered");
                Evernote.getAppContext().unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        } catch (Exception e) {
            LOG21.error("unregistering mScreenOffReceiver", e);
        }

        synchronized (syncLock) {
            super.onDestroy();

            mHandler.removeMessages(102);
            mHandler.removeMessages(101);

            audioPlayer.stop();

            if (webView != null) {
                webView.stopLoading();

                webView.clearView();

                Evernote.watchObject(Evernote.getAppContext(), webView);
            }

            if (backgroundTask != null) {
                backgroundTask.cancel(true);
            }

            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }

            if (highlightTask != null) {
                highlightTask.cancel(true);
                highlightTask = null;
            }

            if (clickTask != null) {
                clickTask.cancel(true);
                clickTask = null;
            }

            if (contentTask != null) {
                contentTask.cancel(true);
                contentTask = null;
            }

            if (headerView != null) {
                headerView.clearDataSource();
                headerView.unregisterChangeReceiver();
            }

            destroyWebView();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cancelDownloads();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();

        }
    }

    /**
     * Most items record an event and delegate; unknown ids go to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.note_view_share_bizcard: {
                try {
                    if (bizCardView != null && bizCardView instanceof CardscanBizCardView) {
                        CardscanBizCardView scan = (CardscanBizCardView) bizCardView;
                        Intent intent = scan.createShareIntent();
                        if (intent != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    LOG21.error("Error launching contact picker", ex);
                    ToastUtils.show(R.string.add_to_contacts_error, Toast.LENGTH_SHORT);
                }

                return true;
            }
            case R.id.note_menu_moto_print: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "createTask", 0L);
                openEditorForNote();
                return true;
            }
            case R.id.note_menu_delete_note: {
                Tracker.trackEvent("note", "note_action", "delete", 0L);
                betterShowDialog(303);
                return true;
            }
            case R.id.ce_menu_edit_note: {
                handleEditItem();
                return true;
            }
            case R.id.ce_menu_outline: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "fitToScreen", 0L);
                // Flips fit-to-screen and sends 102, whose loadNote builds a URI with the new
                // flag.
                fitToScreen = !fitToScreen;
                mHandler.sendEmptyMessage(102);
                return true;
            }
            case R.id.ce_menu_select_enter: {
                if (mActivity instanceof NoteListActions) {
                    NoteListActions noteList = (NoteListActions) mActivity;
                    noteList.setSelectionActive(true);
                    refreshToolbar();
                }
                return true;
            }
            case R.id.ce_menu_select_exit: {
                if (mActivity instanceof NoteListActions) {
                    NoteListActions noteList = (NoteListActions) mActivity;
                    noteList.setSelectionActive(false);
                    refreshToolbar();
                }
                return true;
            }
            case R.id.ce_menu_go_to_source: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "goToSource", 0L);
                try {
                    String url = noteHelper.getNoteUrl(0);
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    handleFragmentAction(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)));
                } catch (Exception ex) {
                    LOG21.error("Got to source error:=" + ex.toString(), ex);
                }
                return true;
            }
            case R.id.note_menu_print: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "print", 0L);
                printNote();
                return true;
            }
            case R.id.note_menu_restore: {
                handleRestoreItem();
                return true;
            }
            case R.id.note_menu_search:
                handleSearchClick();
                return true;
            case R.id.note_menu_settings: {
                this.startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            }
            case R.id.ce_menu_gallery: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "toggleView", 0L);
                startSlideshow();
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Stops the pending lock check, flushes checkbox toggles, and cancels the load task and the
     * delayed refresh before the base class pauses. With the task cancelled, onResume reloads
     * while noteLoaded is still false.
     */
    @Override
    public void onPause() {
        try {
            // Removing lockCheckRunnable stops the pending lock check. Throwable is caught so
            // that pausing always continues.
            if (syvoTroState.lockable) {
                mHandler.removeCallbacks(lockCheckRunnable);
                LOG21.debug("lock:note lock check runnable cancelled");
            }
        } catch (Throwable t) {
            LOG21.warn(t);
        }

        syncCheckBoxState();

        try {
            if (backgroundTask != null) {
                backgroundTask.cancel(true);
                backgroundTask = null;
            }
        } catch (Exception e) {
            LOG21.error("error=" + e.toString(), e);
        }
        cancelPendingRunnable();

        super.onPause();
    }

    /**
     * Counts a page view for each new guid, arms keyguard dismissal when asked, and stops when
     * there is no active account or the intent names another account that isn't ready. Then it
     * restarts the lock check, refreshes the UI, loads the note if needed, reshows a pending
     * dialog 307 and schedules a refresh 2000 ms later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.equals(lastGuid, getNoteGuid2())) {
            lastGuid = getNoteGuid2();
            if (!TextUtils.isEmpty(linkedNotebookGuid)) {
                if (businessNote) {
                    Tracker.trackPageView("/businessNoteView");
                } else {
                    Tracker.trackPageView("/joinedNoteView");
                }
            } else {
                Tracker.trackPageView("/noteView");
            }
        }
        try {
            // Registered once; the receiver clears the keyguard flag when the screen turns off, so
            // the lock screen returns.
            if (mActivity.getIntent().getBooleanExtra("EXTRA_DISMISS_KEYGUARD", false) && this.screenOffReceiver == null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_OFF");
                this.screenOffReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            if (!NoteViewFragment.this.isAttachedToActivity()) {
                                return;
                            }
                            String action = intent.getAction();
                            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                                NoteViewFragment.LOG21.debug("keyguard is being reactivated");
                                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                            }
                        } catch (Exception e) {
                            NoteViewFragment.LOG21.error("registering ScreenOffReceiver::onReceive", e);
                        }
                    }
                };
                Evernote.getAppContext().registerReceiver(this.screenOffReceiver, filter);
                LOG21.debug("onResume keyguard is being deactivated");
                mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        } catch (Exception e) {
            LOG21.error("registering mScreenOffReceiver", e);
        }
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            return;
        }
        Account2 intentAccount = ServiceLocator.accountManager().getAccountFromIntent(mActivity.getIntent());
        if (intentAccount != null && !intentAccount.equals(getAccount()) && !getAccount().isSyncReady()) {
            showErrorDialog(R.string.wrong_account);
            return;
        }
        if (syvoTroState.lockable) {
            LOG21.debug("lock:onResume lock check required, launched runnable");
            sendSyvoTroMessage();
            hideSyvoTroBanner();
        }
        refreshUi();
        // No cursor yet: the progress bar stays until the message chain delivers one.
        if (noteHelper == null) {
            setProgressBarVisibility(true);
            return;
        }
        if (!noteLoaded) {
            loadNote();
        }
        audioPlayer.onUiResume();
        if (isPendingDialog) {
            removeDialog(307);
            showDialog(307);
        }
        if (noteLoaded) {
            LOG21.debug("onResume - mbNoteLoaded is true");
        }
        scheduleDelayedRefresh(2000L);
    }

    /**
     * Saves the identity both in the bundle and into mIntent's extras, which are copied as bextra,
     * so onActivityCreated can handle the intent again with the same note. Optional values are
     * written only when set, matching the checks in createContentView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("GUID", getNoteGuid2());
        noteSource.putIntoBundle(outState);
        outState.putBoolean("NOTE_LINKED", linked);
        if (this.sourceUri != null) {
            outState.putString("SRC_URI", this.sourceUri.toString());
        }
        if (this.mIntent != null) {
            this.mIntent.putExtra("GUID", getNoteGuid2());
            noteSource.putIntoIntent(this.mIntent);
            this.mIntent.putExtra("NOTE_LINKED", linked);
            Bundle bextra = this.mIntent.getExtras();
            if (bextra != null) {
                outState.putBundle("bextra", bextra);
            }
        }
        outState.putParcelable("SI_MESSAGE_INVITE_INFO", this.inviteInfo);
        if (this.pendingUri != null) {
            outState.putString("RESULT_URI", this.pendingUri.toString());
        }
        if (this.permissions != null) {
            outState.putBundle("SI_PERMISSIONS", Permissions.toBundle(this.permissions));
        }
        outState.putParcelable("RESULT_RES", this.resultResource);
        outState.putBoolean("FULL_SCREEN", this.fullScreen);
        outState.putBoolean("SI_FULL_SCREEN_ONLY", this.fullScreenOnly);
        outState.putBoolean("SI_NOTE_LOADED", this.noteLoaded);
        outState.putBoolean("SI_UPSELLABLE_MIMES", this.upsellableMimes);
        outState.putLong("MODIFIED_TIMESTAMP", this.modifiedTimestamp);
        outState.putBoolean("SI_BOTTOM_BANNER_DISMISSED", this.bottomBannerDismissed);
        if (this.moveNoteGuid != null) {
            outState.putString("MOVE_NOTE_GUID", this.moveNoteGuid);
            outState.putString("MOVE_NOTEBOOK_GUID", this.moveNotebookGuid);
            outState.putString("MOVE_TITLE", this.moveTitle);
        }
        if (shareKey != null) {
            outState.putString("CONFLICT_GUID", shareKey);
            outState.putLong("CONFLICT_DATE", updatedTimestamp);
        }
        syvoTroState.saveState(outState);
        this.pageLoadState.saveState(outState);
        // lastRoleCode is saved as the displayed dialog, which onCreate reads back.
        outState.putInt("SI_DISPLAYED_DIALOG", this.lastRoleCode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sync status changes re-check the bottom sync banner.
     */
    @Override
    protected void onSharedPreferenceChangedEvent(SharedPreferences oldPrefs, String key) {
        if ("SYNC_STATUSE".equals(key) || "SYNC_STATUS_FLAGS".equals(key)) {
            checkForRemoteUpdate();
        }
    }

    @Override
    protected boolean shouldListenSharedPreferencesChange() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter(ACTION_BEGIN_MARKUP);
        // Registered in every onStart and unregistered in onStop, so the two calls must stay
        // paired. Not exported, so only this app's broadcasts reach the receiver.
        ContextCompat.registerReceiver(mActivity, this.markupReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Checked on every start so the banner reflects changes made while stopped.
        checkForRemoteUpdate();
    }

    /**
     * Unregisters markupReceiver to match the registration in onStart, pauses audio and dismisses
     * the header menu.
     */
    @Override
    public void onStop() {
        super.onStop();
        mActivity.unregisterReceiver(this.markupReceiver);
        this.audioPlayer.pause();
        if (headerView != null) {
            headerView.dismissMenu();
        }
    }

    /**
     * Appends the resource to the note, resolving its mime type from the URI when it is missing.
     * On failure dialog 309 is closed and a toast shown on the UI thread. Runs on the thread
     * started by dialog 307's append button.
     */
    protected void appendMarkedUpResource(DraftResource draftResource) {
        LOG21.debug("Appending marked up resource.");
        try {
            DraftEditHelper editHelper = new DraftEditHelper(getNoteGuid2(), linkedNotebookGuid, linked, getAccount().getAccountInfo());
            if (TextUtils.isEmpty(draftResource.mime)) {
                draftResource.mime = MimeResolver.resolveUriMimeType(draftResource.getUri(), mActivity);
            }
            editHelper.appendResource2(mActivity, draftResource, -1L, false);
        } catch (Exception e) {
            LOG21.error("appendResource()::Unable to save markup", e);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NoteViewFragment.this.removeDialog(309);
                    if (mActivity != null) {
                        ToastUtils.show(R.string.error_appending_image, Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    /**
     * Deleted notes only show a toast. Otherwise the gallery opens at the given image URI and
     * position, falling back to the last tapped resource id when no position is passed.
     */
    public void openGallery(String startingImage, Integer resourceClickedPosition) {
        if (isNoteDeleted()) {
            ToastUtils.show(R.string.only_images_in_context, Toast.LENGTH_LONG);
            return;
        }
        Intent intent = new Intent(mActivity, GalleryActivity.class);
        if (this.linkedNotebookGuid != null) {
            intent.putExtra("LINKED_NB", this.linkedNotebookGuid);
        }
        intent.putExtra("GUID", getNoteGuid2());
        intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
        if (!TextUtils.isEmpty(startingImage)) {
            try {
                intent.putExtra("EXTRA_START_URI", Uri.parse(startingImage));
            } catch (Exception e) {
                LOG21.error("Exception while parsing image Uri", e);
            }
        }
        Integer clickedResourceId = resourceClickedPosition != null ? resourceClickedPosition : this.clickedResourceId;
        if (clickedResourceId != null) {
            intent.putExtra("EXTRA_IMAGE_POSITION", clickedResourceId.intValue());
        }
        Tracker.trackEvent("note", "gallery", "", 0L);
        startActivity(intent);
    }

    /**
     * True when DialogIdHelper matches the id to this fragment; onCreate uses it to decide whether
     * to reshow a saved dialog.
     */
    public boolean handleMenuItem(int id) {
        return DialogIdHelper.isSameDialog(id, this);
    }

    /**
     * Cancels the download of each highlightable image at session prefix + 'res/' + guid, so
     * prefix P and guid g1 give Pres/g1. Returns early with no images, no session or no prefix;
     * errors are only logged.
     */
    protected void cancelDownloads() {
        int count = this.highlightableImages != null ? this.highlightableImages.size() : 0;
        if (count <= 0) {
            return;
        }
        try {
            BaseSession session = EvernoteService.getSession2(Evernote.getAppContext(), getAccount().getAccountInfo());
            if (session != null) {
                String prefix = session.getPrefixUrl();
                if (prefix != null) {
                    int index = 0;
                    while (index < count) {
                        String url = prefix + "res/" + this.highlightableImages.get(index);
                        getAccount().getDownloader().cancelDownload(Uri.parse(url));
                        index++;
                    }
                }
            }
        } catch (Exception e) {
            LOG21.error("NoteViewFragment:canceldownloads", e);
        }
    }

    /**
     * Opens the task intent for this note for request 102, whose result picks the success or
     * failure toast.
     */
    public void openEditorForNote() {
        try {
            handleFragmentAction(AppHelper.getTaskifyIntent(getAccount(), noteHelper, 0, linkedNotebookGuid), 102);
        } catch (Exception e) {
            ToastUtils.show(R.string.error_connecting_to_item, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Clears the animation on a later frame through post, and only when one is attached.
     */
    protected void clearOverlayAnimation() {
        if (contentView.getAnimation() != null) {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    NoteViewFragment.this.contentView.clearAnimation();
                }
            });
        }
    }

    /**
     * Waits until the note is loaded. Editable, non-deleted notes set the skittle's state from
     * noUpdateContent; all others hide its views.
     */
    protected void updateEditSkittle() {
        if (editSkittle != null && noteLoaded) {
            if (checkBoxEnabled && !isNoteDeleted()) {
                editSkittle.setEditingState(permissions.noUpdateContent);
            } else {
                editSkittle.hideAllViews();
            }
        }
    }

    /**
     * Resolves a tapped resource to its note resource URI by hash, with '/data' removed from the
     * URI, opens it to confirm it exists, and reads its name and size, closing the descriptor on
     * every path. On the UI thread, audio plays at once when no action is given, an action offers
     * play or export, and other types go to openAttachment. A missing resource shows an error
     * dialog.
     */
    protected void downloadResource(Uri fuzzyResourceUri, final String action) {
        this.downloadTask = new AsyncTask<Uri, Void, LoadResult>() {
            @Override
            protected void onPreExecute() {
                NoteViewFragment.this.showDialog(301);
                super.onPreExecute();
            }

            @Override
            protected LoadResult doInBackground(Uri... fuzzyUriArray) {
                LoadResult result = null;
                ParcelFileDescriptor fileDescriptor = null;
                try {
                    try {
                        Uri fuzzyUri = Uri.parse(fuzzyUriArray[0].toString().replace("/data", ""));
                        Uri resUri = ScannableUris.ResourceUris.getNoteResourceUri(NoteViewFragment.this.getAccount().getId(), NoteViewFragment.this.linked, NoteViewFragment.this.getNoteGuid2(), NoteQueryHelper.getHashHex(NoteViewFragment.this.getAccount(), fuzzyUri));
                        fileDescriptor = NoteViewFragment.this.mActivity.getContentResolver().openFileDescriptor(resUri, "r");
                        if (fileDescriptor != null) {
                            result = new LoadResult();
                            result.title = NoteQueryHelper.getFilename(NoteViewFragment.this.mActivity.getAccount(), resUri);
                            result.uri = resUri;
                            result.size = FileUtils2.getUriSize(NoteViewFragment.this.mActivity.getApplicationContext(), resUri);
                        }
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e2) {
                        NoteViewFragment.LOG21.error("Error downloading::" + fuzzyUriArray[0] + e2.toString(), e2);
                        if (fileDescriptor != null) {
                            try {
                                fileDescriptor.close();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                    return result;
                } catch (Throwable th) {
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException e4) {
                            e4.printStackTrace();
                        }
                    }
                    throw th;
                }
            }

            @Override
            protected void onPostExecute(final LoadResult result) {
                if (!isAttachedToActivity() || mVisibleState < 2) {
                    return;
                }
                NoteViewFragment.this.removeDialog(301);
                if (result == null || result.uri == null) {
                    NoteViewFragment.this.showErrorDialog(AppHelper.isPreviewMode(mActivity) ? R.string.resource_missing_in_preview : R.string.error_opening_attachment_short);
                    return;
                }
                final String title = result.title;
                try {
                    final String mime = MimeResolver.resolveUriMimeType(result.uri, mActivity.getApplicationContext());
                    // filePath receives the mime type, which playAudio checks for 'wav'.
                    NoteViewFragment.this.filePath = mime;
                    NoteViewFragment.LOG21.info("downloadRes/onPostExecute - overloading uri: " + result.uri + ", mime: " + mime + ", action: " + action);
                    if (mime.startsWith("audio/")) {
                        // With no action, a failed play falls through to openAttachment below,
                        // since the action branch is skipped.
                        boolean playing = action == null && NoteViewFragment.this.playAudio(result.uri);
                        if (playing) {
                            return;
                        }
                        if (action != null) {
                            CharSequence[] views = new CharSequence[2];
                            views[0] = NoteViewFragment.this.mActivity.getResources().getString(R.string.play);
                            views[1] = NoteViewFragment.this.mActivity.getResources().getString(R.string.export);
                            String dialogTitle = result.title;
                            // A known size is appended to the title in parentheses, as name
                            // (size).
                            if (result.size > 0) {
                                StringBuilder sb = new StringBuilder();
                                sb.append(result.title);
                                sb.append(" (");
                                sb.append(AppHelper.getFriendlySize2(result.size));
                                sb.append(")");
                                dialogTitle = sb.toString();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(NoteViewFragment.this.mActivity);
                            builder.setTitle(dialogTitle);
                            builder.setItems(views, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int position) {
                                    if (position == 0) {
                                        if (!NoteViewFragment.this.playAudio(result.uri)) {
                                            NoteViewFragment.this.openAttachment(result.uri, mime, title);
                                        }
                                    } else if (position == 1) {
                                        NoteViewFragment.this.exportResource(NoteViewFragment.this.getAccount(), result.uri.toString(), NoteViewFragment.this.getNoteGuid2(), linked);
                                    }
                                }
                            });
                            builder.create().show();
                        } else {
                            NoteViewFragment.this.openAttachment(result.uri, mime, title);
                        }
                    } else {
                        NoteViewFragment.this.openAttachment(result.uri, mime, title);
                    }
                } catch (Exception e) {
                    NoteViewFragment.this.betterShowDialog(311);
                    NoteViewFragment.LOG21.warn("downloadRes/onPostExecute - failed to open note resource: ", e);
                }
            }
        }.execute(new Uri[]{fuzzyResourceUri});
    }

    /**
     * Notes whose permissions are missing or forbid changing the notebook show the notebook label
     * in grey.
     */
    protected void updateNoteHeader() {
        this.headerView.setNoteInfo(getAccount(), this.fallbackNoteGuid, previousGuid, linkedGuid, linked);
        if (this.permissions == null || this.permissions.noSetNotebook) {
            this.headerTextView.setTextColor(Color.parseColor("#8C8C8C"));
        }
        this.headerView.refresh();
    }

    /**
     * Copies the resource to a temp file, records its time, and starts an ACTION_EDIT activity for
     * request 105 after pausing storage migration, when such an activity exists. Otherwise, or on
     * error, it shows a toast.
     */
    protected void editAttachment(Uri resourceUri, String fileName, String mimeType) {
        try {
            Tracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0L);
            this.sourceUri = resourceUri;
            this.pendingUri = AppHelper.createTempFileUri(fileName, mimeType, true);
            UriFileUtils.copyUriToFile(mActivity, getNoteGuid2(), resourceUri, new File(this.pendingUri.getPath()));
            this.modifiedTimestamp = FileUtils2.getLastModified(this.pendingUri);
            Intent editIntent = new Intent("android.intent.action.EDIT").setDataAndType(this.pendingUri, mimeType);
            editIntent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
            if (ActivityTracker.queryActivities(editIntent).size() > 0) {
                StorageMigrationJob.pauseService();
                startActivityForResult(editIntent, 105);
            } else {
                Tracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0L);
                ToastUtils.show(R.string.error_attachment_can_not_edit, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {
            ToastUtils.show(R.string.error_attachment_can_not_edit, Toast.LENGTH_LONG);
        }
    }

    /**
     * Only for editable notes. A content-class app gets the first chance; otherwise
     * NewNoteActivity opens with the note guid, lock state and force_edit for request 100, whose
     * result shows the NOTE_DONE message.
     */
    public void editNoteInComposer() {
        if (checkBoxEnabled && noteHelper != null && !permissions.noUpdateContent) {
            if (launchContentClassApp(true, false)) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("NOTE_TYPE", 4);
            intent.putExtra("ACTION_CAUSE", 1);
            intent.putExtra("CONTENT_CLASS", noteHelper.getContentClass(0).getValue());
            intent.putExtra("note_guid", noteHelper.getGuid(0));
            if (linked) {
                intent.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
            }
            intent.putExtra("note_lock", syvoTroState.lockable);
            intent.putExtra("force_edit", true);
            intent.setClass(mActivity, NewNoteActivity.class);
            handleFragmentAction(intent, 100);
        }
    }

    /**
     * Types that need a local copy get a temp file; other URIs are whitelisted with the provider.
     * No matching activity shows dialog 311. setFlags replaces any earlier flags, leaving only the
     * read grant.
     */
    protected void viewAttachment(Uri uri, String mimeType) throws Exception {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("is_evernote_premium", ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
        intent.setAction("android.intent.action.VIEW");
        if (MimeResolver.needsLocalCopy(mimeType)) {
            // Viewers for this type get a local copy of the resource
            Uri tempUri = AppHelper.createTempFileUri(null, mimeType, true);
            UriFileUtils.copyUriToFile(mActivity, getNoteGuid2(), uri, new File(tempUri.getPath()));
            uri = tempUri;
        } else {
            EvernoteProvider.whitelistUri(uri);
        }
        intent.setDataAndType(uri, mimeType);
        if (intent.resolveActivity(mActivity.getPackageManager()) == null) {
            betterShowDialog(311);
        } else {
            handleFragmentAction(intent);
        }
    }

    @Override
    protected int getDiscardDialogId() {
        return 325;
    }

    @Override
    protected int getOverQuotaDialogId() {
        return 322;
    }

    @Override
    public int getDialogId() {
        return 300;
    }

    @Override
    public void refreshToolbar() {
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return false;
    }

    @Override
    protected String getTrackingSource() {
        return "NoteViewFragment";
    }

    @Override
    protected String getFragmentName() {
        return "NoteViewFragment";
    }

    @Override
    public String getGAName() {
        return "NoteViewFragment";
    }

    /**
     * Called from page script when media is tapped. A link target that AppHelper.isEvernoteUri
     * accepts opens directly; otherwise a tapped resource is resolved by handleLinkClick, and with
     * no resource the link target goes to handleLink.
     */
    class JSMediaClickListener extends JsInterfaceBase {
        /**
         * @param name the resource uri
         * @param url the target uri
         */
        @JavascriptInterface
        public void onClick(String name, String url, String id) {
            LOG21.debug("onClick() resourceUri=" + name + " targetUri=" + url);

            clickedUrl = name;
            clickedResourceId = null;
            if (!TextUtils.isEmpty(id)) {
                try {
                    // A non-numeric id leaves clickedResourceId null.
                    clickedResourceId = Integer.parseInt(id);
                } catch (NumberFormatException ignored) {
                }
            }

            if (TextUtils.isEmpty(url) || url.equals("undefined")) {
                clickedImageUrl = null;
            } else {
                clickedImageUrl = url;
            }

            if (!TextUtils.isEmpty(clickedImageUrl) && AppHelper.isEvernoteUri(Uri.parse(url))) {
                handleLink(clickedImageUrl);
            } else {
                if (!TextUtils.isEmpty(clickedUrl)) {
                    handleLinkClick(clickedUrl);
                } else {
                    handleLink(clickedImageUrl);
                }
            }
        }
    }

    /**
     * decryptContent records one encrypted block at a time and shows the password prompt;
     * getDecryptedContent hands the result back once and clears it.
     */
    class JSNoteDecryptor extends JsInterfaceBase {

        @JavascriptInterface
        public void decryptContent(String content, int rid, String hash, String cipher) {
            boolean isAES = "AES".equals(cipher);

            LOG21.info("decryptContent::index=" + rid + "::isAES=" + isAES);
            // Page script passes the text 'undefined' for a missing hash; it becomes null.
            if (hash != null && hash.equals("undefined")) {
                hash = null;
            }

            synchronized (NoteViewFragment.this) {
                if (attachmentInfo == null) {
                    attachmentInfo = new ResourceInfo(content, rid, hash, isAES);

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity() && attachmentInfo != null) {
                                showDecryptError();
                            }
                        }
                    });
                }
            }
        }

        @JavascriptInterface
        public String getDecryptedContent(int index) {
            LOG21.info("getDecryptedContent::index=" + index);
            // Any index other than the pending block's gets null, and the block is cleared either
            // way.
            if (attachmentInfo != null && attachmentInfo.index == index) {
                String result = attachmentInfo.decryptedContent;
                attachmentInfo = null;
                return result;
            }

            attachmentInfo = null;
            return null;

        }
    }

    /**
     * Matches callbacks to the current contentUrl, so only this load's finish or failure changes
     * the button row, progress and highlights.
     */
    class NoteWebViewClient extends EvernoteWebView.ContentWebViewClient {
        /**
         * Reset on each page start so onContentHeightAvailable acts once per load.
         */
        private boolean firstLayout = true;

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isAttachedToActivity()) {
                return;
            }

            if ((contentUrl != null) && contentUrl.equals(url)) {
                synchronized (syncLock) {
                    if (!mbIsExited) {
                        animating = true;

                        if (animationPending) {
                            animationPending = false;
                            LOG.info("layering webview on top of premium view");
                            buttonRow.setVisibility(View.GONE);
                        }

                        // Show the page container.
                        ((View) webView.getParent()).setVisibility(View.VISIBLE);
                        LOG.debug("onPageFinished()::url=" + url);

                        if (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(url)) {
                            if (hasLoadError) {
                                buttonRow.setVisibility(View.VISIBLE);
                            } else {
                                actionEnabled = true;
                                buttonRow.setVisibility(View.GONE);
                                saveNoteTitle(linkedNotebookGuid);

                                // Refresh action bar.
                                refreshToolbar();
                            }

                            // Disable progress bar to allow interactivity.
                            setProgressBarVisibility(false);

                            // Now the page is loaded, we can clear this value.
                            contentUrl = null;

                            if (needsRefresh2) {
                                refreshHighlight();
                            }
                            keywordHighlighter.show();
                        }
                    }

                    // Always reset the content frame background.
                    ViewUtils.setBackgroundSafely(contentFrame, null);
                }

                super.onPageFinished(view, url);

                // Runs outside syncLock and after the base class, and marks the pending hash as
                // the loaded one.
                pageLoadState.onPageFinished2(url);
                showWebContent();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isAttachedToActivity()) {
                return;
            }
            super.onPageStarted(view, url, favicon);
            firstLayout = true;
        }

        /**
         * Returning true keeps the web view from navigating. A detached fragment or canSyncNote
         * blocks all navigation; an exited fragment lets the web view load; otherwise handleLink
         * decides, and an empty or failed link is left to the web view.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!isAttachedToActivity()) {
                return true;
            }

            LOG21.info("shouldOverrideUrlLoading()::url=" + url);
            if (canSyncNote)
                return true;

            synchronized (syncLock) {
                if(mbIsExited) {
                    return false;
                }
            }

            return !TextUtils.isEmpty(url) && handleLink(url);
        }

        /**
         * The first layout of each load shows the error row after a load error and hides the
         * button row otherwise.
         */
        @Override
        public void onContentHeightAvailable() {
           if(!isAttachedToActivity()){
               return;
           }
            if (firstLayout) {
                firstLayout = false;

                if (hasLoadError) {
                    // Show buttons after the page layout settles down
                    buttonRow.setVisibility(View.VISIBLE);
                } else {
                    buttonRow.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            if (!isAttachedToActivity()) {
                return;
            }
            if (animationPending) {
                animationPending = false;
                buttonRow.setVisibility(View.GONE);
            }

            synchronized (syncLock) {
                if (!mbIsExited) {
                    animating = true;
                    hasLoadError = true;
                    LOG.error("onReceivedError()::errorCode=" + errorCode + " description=" + description + " failingUrl=" + failingUrl);
                    // Only a failure of the note's own URL shows the error row, with a network or
                    // a generic message; other failures just reveal the page container.
                    if (!TextUtils.isEmpty(contentUrl) && contentUrl.equals(failingUrl)) {
                        int errorMsg;
                        if (AppHelper.isNetworkUnreachable(mActivity)) {
                            errorMsg = R.string.error_network_unavailable;
                        } else {
                            errorMsg = R.string.note_load_error_message;
                        }

                        buttonRow.setVisibility(View.VISIBLE);
                        bizCardContainer.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.VISIBLE);
                        setProgressBarVisibility(false);
                        titleView.setText(errorMsg);
                        contentView.setVisibility(View.VISIBLE);
                    } else {
                        // Show the page container.
                        ((View) webView.getParent()).setVisibility(View.VISIBLE);
                    }
                }
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // A detached fragment doesn't claim key events.
            if (!isAttachedToActivity()) {
                return false;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }
    }

    // Component to help track whether we've loaded the right content inside of the note webview.
    private class PageLoadState {
        /**
         * Hash of the content the page shows, and of the content a started load is for; a finished
         * page moves the second into the first.
         */
        private byte[] loadedContentHash;
        private byte[] nextContentHash;

        /**
         * Called only when the finished URL is the current contentUrl. With no pending hash the
         * loaded hash becomes null; with one, a refresh is scheduled 100 ms later, which
         * scheduleDelayedRefresh honours only for own notes.
         */
        public synchronized void onPageFinished2(String url) {
            if (debugEnabled) {
                LOG21.debug("WebPageLoadState: onPageFinished(): mNextLoadContentHash = " + Arrays.toString(nextContentHash));
            }
            // The content requested when the load started is now the loaded content.
            loadedContentHash = nextContentHash;
            nextContentHash = null;
            if (loadedContentHash != null) {
                scheduleDelayedRefresh(100);
            }
        }

        public synchronized void reset3() {
            if (debugEnabled) {
                LOG21.debug("WebPageLoadState: reset():");
            }
            loadedContentHash = null;
            nextContentHash = null;
        }

        /**
         * Compares the loaded hash with getContentHash. On a mismatch the loaded hash is dropped,
         * and isNextContent decides whether the current hash is recorded for the coming load or
         * the pending hash is cleared. Loaded H1, current H2 and true give loaded null, next H2
         * and a false result.
         */
        public synchronized boolean isSameContentLoaded2(boolean isNextContent) {
            byte[] currContentHash = null;
            boolean sameContentLoaded = loadedContentHash != null && webView != null
                    && Arrays.equals(loadedContentHash, currContentHash = getContentHash());

            // If there isn't loaded content hash, or the content are different, clear the loaded hash.
            if (!sameContentLoaded) {
                loadedContentHash = null;

                // Remember which content the next page load is for.
                if (isNextContent) {
                    nextContentHash = currContentHash != null ? currContentHash : getContentHash();
                } else {
                    nextContentHash = null;
                }
            }

            if (debugEnabled) {
                LOG21.debug("WebPageLoadState: isSameContentLoaded(" + isNextContent + "): " + sameContentLoaded + " mNextLoadContentHash = " + Arrays.toString(nextContentHash));
            }

            return sameContentLoaded;
        }

        public boolean hasLoadedContent() {
            return loadedContentHash != null;
        }

        public boolean hasNextContent() {
            return nextContentHash != null;
        }

        /**
         * Only the loaded hash survives recreation, so a load in progress starts over.
         */
        public void saveState(Bundle outState) {
            // Save out the loaded content hash (if applicable).
            if (loadedContentHash != null) {
                outState.putByteArray("NOTE_LOADED_CONTENT_HASH", loadedContentHash);
            }
        }

        public void restoreState(Bundle savedInstanceState) {
            // Read in the loaded content hash.
            loadedContentHash = savedInstanceState.getByteArray("NOTE_LOADED_CONTENT_HASH");
        }

        /**
         * Gates the verbose logging in this class; false by default.
         */
        public boolean debugEnabled = false;
    }
}
