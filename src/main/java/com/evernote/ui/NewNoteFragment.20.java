package com.evernote.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.EvernoteComponent;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.Views;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils2;
import com.evernote.util.ImageRotation;
import com.evernote.util.MimeTypes;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import account3.ServiceLevel;
import app.component.ComponentFinder;
import editor.EditorSession;
import exif.ExifReader;
import logging2.TagLogger;
import app.note.persist.DraftNote;
import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import pinlock.PinLockManager;
import app.recording.RecordingTimerController;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * Base editor screen for new and existing notes, generic over the rich text composer it hosts;
 * subclasses supply layout, content loading and draft saving.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    private long lastEditTime;
    private Location cachedLocation;
    private boolean delayedCheckPending;
    /**
     * Stays null until a reverse geocode returns a result with any field; once set, fetchAddress
     * returns early and does not query again.
     */
    protected volatile Address address;
    protected NameValueGroup nameValueGroup;
    protected RichTextComposer.ComposerListener composerListener;
    protected Views.BlockContainer blockContainer;
    protected volatile boolean recordingActive;
    protected boolean isQuickNote;
    protected boolean exitAfterSave;
    protected RecordingTimerController recordingTimer;
    protected ViewGroup contentContainer;
    public EditorSession editorSession;
    public TextComposer composer;
    private TextView titleView;
    protected FormattingToolbarManager toolbarController;
    protected boolean canSave;
    protected boolean isLoaded;
    protected Runnable hintRunnable;
    protected boolean audioStopPending;
    protected WebView webView;
    public long attachmentBaseSize;
    protected boolean isNewNote;
    public long noteSizeLimit;
    public long baseByteCount;
    protected Intent pendingIntent;
    boolean menuInvalidated;
    protected int pendingAction;
    private Intent deferredIntent;
    protected long lastSaveTime;
    protected long lastChangeTime;
    protected boolean isReadOnly;
    private boolean firstResume;
    private boolean pendingSave;
    private boolean savedOnPause;
    protected Menu menu;
    private boolean menuVisible;
    protected boolean canShowMenu;
    private ProgressDialog progressDialog;
    protected String defaultTitle = null;
    protected boolean autoSaveEnabled = false;
    protected Context appContext = Evernote.getAppContext();
    public int toolbarMode = getDefaultToolbarMode();
    protected boolean noteLoaded = false;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    public NoteDraft draft = null;
    protected boolean isDeletePending = false;
    /**
     * Work queued by runWhenNoteLoaded while draft is still null, guarded by saveLock. Being a
     * set, the same Runnable instance added twice is kept once, and run order is not kept.
     */
    private final Set<Runnable> pendingRunnables = new HashSet<Runnable>(2);
    protected int requestCode = -1;
    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    /**
     * Never null, so readers need no null check; it starts as Address.EMPTY and is replaced only
     * after a non-empty geocode result.
     */
    @NonNull
    protected Address currentAddress = Address.EMPTY;
    private boolean audioReceiverRegistered = false;
    boolean hasLayoutChanged = false;
    protected boolean isEditable = false;
    protected boolean isFinishing = false;
    protected CountDownLatch initLatch = new CountDownLatch(1);
    // counted down once the rich text is ready
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    private int postItCount = 0;
    private ServiceLevel editorMode = ServiceLevel.BASIC;
    protected boolean addressPending = false;
    /**
     * Counts geocoding attempts. Retries after an exception are only scheduled while this is below
     * 3, so at most three attempts end in exceptions.
     */
    private int geocoderRetries = 0;
    protected LocationManager locationManager = null;
    private boolean hasMenu = false;
    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            monitorPhoneState();
        }
    };
    protected boolean exitPending = false;
    /**
     * Lock shared with runWhenNoteLoaded, so the draft null check and the queueing happen as one
     * step.
     */
    public final Object saveLock = new Object();
    protected Runnable pendingRunnable = null;
    private int layoutCounter = 0;

    /**
     * Only the first call schedules the delayed header check; isLoaded is set afterwards, so later
     * calls skip it but still start the init task.
     */
    protected void initExistingNote(final Intent intent) {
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
                        headerTitle.setTextWithoutTriggeringTextChangedListeners(getAccount().getNotebookResolver().getNotebookName(getNoteGuid(), isLinkedNotebook));
                    }
                }
            }, 1000);
        }
        isLoaded = true;
        executeInitTask(new InitExistingNoteTask(this, intent));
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
        View maskView = decorView.findViewById(2131363475);
        if (maskView == null) {
            maskView = new View(mActivity);
            maskView.setId(2131363475);
            ViewUtils.setBackgroundSafely(maskView, ((EvernoteFragmentActivity) mActivity).getResources().getDrawable(2131231826));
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
        showProgress(3386);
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

                mimeType = MimeTypes
                        .resolveUriMimeType(uri, appContext);
            }
            LOG.debug("addAttachment(): Note loaded! Preparing " + uri);

            // Types 4 and 1 are treated as images even when the MIME type does not say so.
            if (attachmentType == 4 || attachmentType == 1
                    || MimeTypes.isAnyImageMimeType(mimeType)) {

                InputStream is = null;
                try {
                    is = appContext.getContentResolver()
                            .openInputStream(uri);
                    if (is != null) {
                        int rotationAngle = ExifReader.read(IoUtil
                                .readStream(is))
                                .getOrientation()
                                .getDegrees();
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
                    uri = ImageRotation.eraseLocationAttributes(appContext, uri);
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
                        .C(ri.a.c())
                        .w(ri.a.c())
                        .n(new ti.g_2<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) {
                                LOG.error("error adding attachment", throwable);
                            }
                        })
                        .x()
                        .A(new ti.a() {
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
            ToastUtils.show(2131890265, 1);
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
                .checkQuotaForUpload(appContext, getAccount().getInfo(), uri, baseByteCount + attachmentBaseSize,
                        isLinkedNote());

        if (!canAttachFile(uri, resourceMimeType, size)) {
            return false;
        }

        if (MimeTypes.isAnyImageMimeType(resourceMimeType)) {
            // exists() is checked before markNow, so the library event is logged only for the
            // first image ever attached.
            if (!PrefKeys.hvaPhotosLibraryUsedTimestamp.exists() && HvaCards.isCardSeriesActive()) {
                HvaCards.logEvent("library", "satisfied");
            }
            PrefKeys.hvaPhotosLibraryUsedTimestamp.markNow();
        }

        addNoteAttachmentSize(resourceMimeType, size);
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
                            if (isLinkedNotebook) {
                                guid = getAccount().getNotebookResolver().getLinkedNotebookGuid(getNoteGuid());
                            } else {
                                guid = getAccount().getNotebookResolver().getNotebookGuid(getNoteGuid(), false);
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
            showMessageResource(2131888647);
        }
    }

    @Override
    protected void updateTopBanner() {
        refreshBanner();
    }

    protected long getNoteSizeLimit() {
        return noteSizeLimit;
    }

    /**
     * Runs on the calling thread up to the message and then does the rest of the setup on a new
     * thread; the note starts editable with the default title.
     */
    protected void initNewNote(Intent intent) {
        LOG.debug("initNewNote()");
        setSuppressed(true);
        setNoteTitle(Evernote.getDefaultNoteTitle());
        isEditable = true;
        isQuickNote = intent.getBooleanExtra("QUICK_NOTE", false);
        mHandler.sendEmptyMessage(208);

        new Thread(new InitNewNoteRunnable(this, intent)).start();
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
        int attachmentLimit = getAccount().getInfo().getAttachmentLimit();
        return draftResources != null && draftResources.size() >= attachmentLimit;
    }

    protected void endEditing() {
        finishEditing();
    }

    @Override
    public void onComplete(String errorMsg) {
        // Records how the rich text ended up: source id 4 when the plain text is over the composer
        // size limit, the error message when one was given, else source id 3.
        if (isEditable && draft instanceof DraftNote) {
            try {
                if (!composer.isWithinSizeLimit(draft.getPlainText())) {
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
        noteReminder.setReminderDate(reminder);
        updateSaveTime();
        refreshNoteHeader();
    }

    public void addNoteAttachmentSize(String resourceMimeType, long expectedResourceSize) {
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
            ((RichTextComposerCe) composer).setLoadingState(RichTextComposerCe.LoadingState.COMPLETED);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                try {
                    createDraftObject(true);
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
                            exitDrafts(true);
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
                                    && TextUtils.isEmpty(noteHeader.getTitleView().getText())) {
                                noteHeader.showNotebook(getAccount(), null, notebookName, workspaceName, isLinkedNotebook);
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

        noteHeader.init(descriptionText, intent, null);
        refreshNoteHeader();
    }

    protected void focusEditor() {
        toolbarController.setToolbarEnabled(true);
    }

    @MainThread
    protected void enforcePaywall(Uri uri) {
        // Premium-restricted accounts get the size dialog for BASIC, PLUS and PREMIUM; other
        // accounts only for BASIC and PLUS. All other levels get a short toast.
        if (getAccount().getInfo().isPremiumRestricted()) {
            switch (editorMode) {
                case BASIC:
                case PLUS:
                case PREMIUM:
                    showAttachmentTooBig(uri);
                    ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "note_size");
                    break;
                default:
                    ToastUtils.show(2131888667, 0);
            }
        } else {
            switch (editorMode) {
                case BASIC:
                case PLUS:
                    showAttachmentTooBig(uri);
                    ServiceLocator.tracker().trackEvent("paywall-enforced", "paywall_type", "note_size");
                    break;
                default:
                    ToastUtils.show(2131888667, 0);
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

    protected PinLockManager getPinLockManager() {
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
        return itemId != 2131363608;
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

    protected abstract boolean handleIntent(Intent intent);

    protected void onEditorReady() {
    }

    protected abstract boolean isDraftSavingEnabled();

    protected abstract void onNoteLoaded();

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
    protected int getSaveDialogId() {
        return 3425;
    }

    protected abstract boolean isReadyToSave();

    protected abstract void saveDraft() throws IOException;

    protected abstract boolean hasContentChanged();

    public void onNoteChanged() {
    }

    @Override
    public int getDialogId() {
        return 3375;
    }

    protected abstract void showAssignReminderDialog();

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
    protected int getEditDialogId() {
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
}
