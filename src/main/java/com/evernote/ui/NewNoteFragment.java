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
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.LooperHelper;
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
import account3.ServiceLevel;
import extension.NoteExtension;
import feature.NoteFeature;
import logging2.TagLogger;
import app.syvotro.SyvoTroManager;
import syvotro.SyvoTroResult;
import notestate.NoteStateTracker;
import predicate.LazyValue;
import share.roles.MemberRole;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, TutorialManager.TutorialHost,
        FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected boolean isFinishing = false;

    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    private ServiceLevel editorMode = ServiceLevel.BASIC;

    Handler uiHandler = new Handler(LooperHelper.getLooper());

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
            return Math.min(AppHelper.getDisplayHeightDp(), AppHelper.getDisplayWidthDp()) >= 336;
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
    protected volatile Address currentAddress;
    protected com.evernote.note.composer.ComposerHelper composerHelper;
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
    private int scrollPosition;
    protected FormattingToolbarManager toolbarManager;
    private String pendingContent;
    private ViewGroup toolbarContainer;
    protected String cachedTitle;
    protected boolean isClosing;
    protected boolean delayedCheckPending;
    protected Runnable deferredRunnable;
    protected NewNoteFragment<TextComposer>.ComposerListener composerListener;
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
    protected boolean isScanListActive;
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
    private Intent pendingIntent;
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
    /**
     * The application context is taken once at construction, not from the hosting activity.
     */
    protected Context appContext = Evernote.getEvernoteApplicationContext();
    protected boolean saveInProgress = false;
    /**
     * This field initializer runs inside this class's constructor. A subclass override of
     * getLayoutId therefore executes before that subclass's own fields are initialized, so it must
     * not read them.
     */
    public int layoutId = getLayoutId();
    protected boolean isFullScreen = false;
    protected com.balysv.materialmenu.a materialMenu = null;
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
    @NonNull
    protected Address address = Address.EMPTY;
    protected boolean ocrEnabled = false;
    protected boolean locationRequested = false;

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
                if (!lockSettings.lockEnabled) {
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
                    closeEditor();
                    return;
                }
                LOG.debug("lock:runnable invoking lock status");
                getAccount().syvoTroManager()
                        .checkLockStatus(getNoteGuid(), isLinked, linkedNotebook, lockCallback);
                LOG.debug("lock:runnable invoked lock status");
            } catch (Throwable e) {
                LOG.logThrowable(e, e);
            } finally {
                // The finally block also runs after the inactivity return and after a swallowed
                // exception. The check therefore keeps rescheduling itself while lockEnabled is
                // true, and only clearing lockEnabled ends the loop.
                if (lockSettings.lockEnabled) {
                    LOG.debug("lock:runnable reset");
                    scheduleLockCheck(false);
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
            getAccount().syvoTroManager().cancelPending(getNoteGuid());
            getAccount().syvoTroManager()
                    .releaseLock(getNoteGuid(), isLinked, linkedNotebook, null);
        }
    };

    protected final SyvoTroManager.Callback lockCallback = new SyvoTroManager.Callback() {
        @Override
        public void onResult(final SyvoTroResult result) {
            final SyvoTroManager.Operation operation = result.operation;
            final SyvoTroManager.Status status = result.status;
            // If locking was turned off while a request was pending, only the lock dialog is
            // removed and the result is ignored.
            if (!lockSettings.lockEnabled) {
                LOG.debug("lock:runnable note lockable check disabled");
                betterRemoveDialog(3379);
                return;
            }
            // An expired auth token returns without touching UI or the lock flow. Polling
            // continues if the periodic check keeps being rescheduled.
            if (status == SyvoTroManager.Status.ERROR_EDAM_USER_AUTH) {
                LOG.warn("lock: user auth has expired");
                return;
            }
            LOG.debug("lock:callback called " + operation + " result= " + status + " time = " + System.currentTimeMillis());
            SyvoTroResult currentLock = null;
            // The current holder is looked up only when someone else holds the lock. This is a
            // synchronous call made on the callback's thread, before any UI work is posted. The
            // result is used only to fill lockHolderId.
            if (status == SyvoTroManager.Status.ERROR_ALREADY_LOCKED && !hasSyvoTro()) {
                try {
                    currentLock = getAccount().syvoTroManager()
                            .fetchLockStatus(getNoteGuid(), isLinked, linkedNotebook);
                } catch (Throwable e) {
                    LOG.logThrowable(e, e);
                }
            }
            onLockStateChanged(operation, status, result);
            // This is a final copy so the posted Runnable can capture it. currentLock stays null
            // when the fetch was skipped or threw.
            final SyvoTroResult lockHolder = currentLock;
            // Everything below touches views and fragment state, so it is posted to mHandler and
            // not run on the thread that delivered the result.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewersBar.setViewers(result.viewers);
                        Map<Integer, AvatarInfo> viewers = result.viewers;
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
                                    if (status == SyvoTroManager.Status.SUCCESS) {
                                        LOG.debug("lock: acquireLock succeeded but activity dead, release the lock: count = "
                                                + acquireCount);
                                        getAccount().syvoTroManager()
                                                .releaseLock(getNoteGuid(), isLinked, linkedNotebook, lockCallback);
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
                                if (status == SyvoTroManager.Status.SUCCESS) {
                                    LOG.debug("lock: acquireLock succeeded: count = " + acquireCount
                                            + " comingFromSavedInstance = " + fromSavedInstance);
                                    lockRenewBy = result.lockInfo.getLockRenewBy();
                                    if (!hasSyvoTro() && !fromSavedInstance) {
                                        Tracker.trackEvent("note", "note_lock", "note_locked", 0L);
                                        // If the server USN is ahead and the local copy is not
                                        // dirty, the note is refreshed first. This path returns
                                        // without calling scheduleLockCheck, and periodic checking
                                        // resumes in the update branch through isLockCheckNeeded.
                                        // acquireCount is bumped here because the increment
                                        // further down is skipped.
                                        if (result.isUsnBehind()) {
                                            if (!result.dirty) {
                                                acquireCount++;
                                                LOG.debug("lock: acquireLock note is not dirty, can update");
                                                showProgressDialog(2131890308);
                                                getAccount().syvoTroManager().updateNote(getNoteGuid(), isLinked,
                                                        notebookGuid, notebookRestrictions, linkedNotebook, lockCallback);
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
                                    scheduleLockCheck(false);
                                    acquireCount++;
                                    showError = false;
                                } else if (status == SyvoTroManager.Status.ERROR_ALREADY_LOCKED) {
                                    if (!hasSyvoTro()) {
                                        LOG.debug("lock: user did not get the lock");
                                        if (lockHolder != null && lockHolder.lockInfo.isSetLockHolderUserId()) {
                                            lockHolderId = lockHolder.lockInfo.getLockHolderUserId();
                                        }
                                        showLockedByOtherUser();
                                    } else {
                                        LOG.warn("lock: user lost the lock after acquiring it");
                                        disableLockFlow();
                                        // The lock was lost after it had been held. Lock handling
                                        // stops and a toast is shown, but the open note is left as
                                        // is.
                                        ToastUtils.showWithGravity(2131888650, 1, 17);
                                    }
                                    showError = false;
                                    launchNote = false;
                                } else if (status != SyvoTroManager.Status.ERROR_PERMISSION
                                        && status != SyvoTroManager.Status.ERROR_NOT_FOUND
                                        && status != SyvoTroManager.Status.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", acquireLock error:" + String.valueOf(status)
                                            + " acquire count = " + acquireCount);
                                    // Without a lock the lock flow is abandoned, but the note
                                    // still opens (unless restoring). An error toast appears only
                                    // if the fragment is resumed.
                                    if (!hasSyvoTro()) {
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
                                    if (!hasSyvoTro()) {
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
                                    reloadNote();
                                } else {
                                    launchNotePending = false;
                                }
                                // The error toast is suppressed for read-only members of a shared
                                // notebook, where failing to lock is expected.
                                if (showError && !(!TextUtils.isEmpty(sharedNotebookGuid)
                                        && getMemberRole() == MemberRole.MEMBER_READ.getRole())) {
                                    ToastUtils.showWithGravity(2131888649, 1, 17);
                                }
                                break;
                            }
                            case 3:
                                if (status == SyvoTroManager.Status.SUCCESS) {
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
                                if (status == SyvoTroManager.Status.SUCCESS) {
                                    Tracker.trackEvent("note", "note_lock", "note_updated", 0L);
                                    reloadNote();
                                } else {
                                    ToastUtils.show(2131890302, 1);
                                }
                                if (isLockCheckNeeded()) {
                                    LOG.debug("lock: acquireLock launched runnable");
                                    scheduleLockCheck(false);
                                }
                                break;
                            // lockHolderId is reset on every status poll. The locked UI is redrawn
                            // only when the shown state differs from the server's, so repeated
                            // polls do not redraw it.
                            case 0: {
                                boolean showingLocked = isShowingLockedState();
                                lockHolderId = 0;
                                if (status == SyvoTroManager.Status.SUCCESS) {
                                    if (result.lockInfo.isSetLockHolderUserId()) {
                                        lockHolderId = result.lockInfo.getLockHolderUserId();
                                        if (!showingLocked) {
                                            updateLockedState();
                                        }
                                        break;
                                    }
                                    if (showingLocked) {
                                        updateLockedState();
                                    }
                                    if (result.isUsnBehind()) {
                                        LOG.debug("lock:" + String.valueOf(operation)
                                                + ", no user has lock, but usn is behind client = " + result.clientUsn
                                                + " server =" + result.lockInfo.getNoteUpdateSequenceNumber());
                                        // After the user dismisses the refresh prompt, later polls
                                        // that find the USN behind stay silent.
                                        if (!lockSettings.refreshDismissed) {
                                            showRefreshPrompt();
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
                                if (status != SyvoTroManager.Status.ERROR_PERMISSION
                                        && status != SyvoTroManager.Status.ERROR_NOT_FOUND
                                        && status != SyvoTroManager.Status.ERROR_EDAM) {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:"
                                            + String.valueOf(status));
                                } else {
                                    LOG.debug("lock:" + String.valueOf(operation) + ", error:"
                                            + String.valueOf(status) + ", disabling lock check");
                                    disableLockFlow();
                                }
                                onLockStatusError();
                                break;
                            }
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        LOG.logThrowable(e, e);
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
    protected com.evernote.note.composer.UpdateScheduler toolbarUpdater = new com.evernote.note.composer.UpdateScheduler(new Runnable() {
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

}
