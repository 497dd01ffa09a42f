package com.evernote.ui;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.LooperProvider;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils2;
import com.evernote.util.HandwritingUtils;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.ShareUtils.SharedItem;
import com.evernote.util.SystemServices;
import com.obnevio.library.ocr.bean.OcrImage;
import app.db.SdCardManager;
import app.note.persist.DraftNote;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.recording.RecordingTimerController;
import account3.ServiceLevel;
import logging2.TagLogger;
import notesource.IntentParser;
import note.location.NoteLocationUpdater;
import predicate.LazyValue;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Abstract base fragment for composing a note in a rich text composer of type TextComposer. It
 * also receives composer completion, tutorial, formatting toolbar and global layout callbacks.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    protected Context appContext = Evernote.getAppContext();

    /**
     * This runs during construction, before any subclass field is set, so an override of
     * getLayoutId2 must not read subclass state.
     */
    public int layoutId = getLayoutId2();

    protected int cursorPosition;
    protected Uri resultUri = null;
    protected long lastPicId = -1;
    public TextComposer composer;
    protected FormattingToolbarManager toolbarController;
    public NoteDraft draft = null;

    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    protected int requestCode = -1;

    private final JSEditBlock jsEditBlock = new JSEditBlock();
    protected boolean isSaving = false;

    private ConcurrentHashMap<String, OcrImage> ocrImages = new ConcurrentHashMap<>();

    protected static final LazyValue<Boolean> IS_LARGE_SCREEN = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            // Uses the smaller of the two dimensions so the result does not change with rotation.
            // A 360 x 640 dp display gives 360, which is at least 336, so it counts as large.
            return Math.min(AppHelper.getDisplayHeightDp(), AppHelper.getDisplayWidthDp()) >= 336;
        }
    };

    private BroadcastReceiver broadcastReceiver;

    private LinkedBlockingQueue<SharedItem> attachmentQueue = new LinkedBlockingQueue<>();

    protected boolean hasUnsavedChanges = false;
    protected boolean isTextDirty = false;
    protected boolean isFinishing = false;
    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    protected boolean isEditInProgress = false;
    protected boolean exitRequested = false;
    private int pendingCount = 0;
    private boolean hasPendingSave = false;
    private final Object actionLock = new Object();
    private int retryCount = 0;
    Dialog currentDialog = null;
    private ServiceLevel editorMode = ServiceLevel.BASIC;
    private NoteAttachmentDialog.AttachType pendingAttachmentType = null;
    Handler uiHandler = new Handler(LooperProvider.getLooper());
    protected boolean addressPending = false;
    protected ComposerTitleHelper attachmentHelper = null;
    protected boolean highlightingAttachFile = false;
    protected int acquireCount;
    private int geocoderRetries = 0;
    public long baseByteCount;

    private Location cachedLocation;
    protected volatile Location currentLocation;
    private boolean isFirstLaunch = true;
    protected LocationManager locationManager = null;
    protected boolean isLocationRequested = false;

    protected String cachedTitle;
    protected boolean canShowMenu;
    private boolean isCameraOpen = false;
    private boolean hasMenu = false;
    protected boolean isNewNote;

    /**
     * The default camera action.
     */
    protected NoteAttachmentDialog.AttachType attachmentChoice = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
    protected boolean isReadOnly;
    protected volatile boolean actionDeferred;
    protected boolean exitAfterSave;
    protected boolean audioStopPending;
    private boolean isClosing;
    protected RecordingTimerController actionBarHelper;
    private boolean isAccountSwitching;
    public long attachmentBaseSize;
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
                        cachedTitle = appContext.getString(2131887737) + " " + appContext.getString(2131887739) + " " + appContext.getString(2131887736);
                    } else if (sourceId != null) {
                        switch (sourceId) {
                            case 2:
                                cachedTitle = appContext.getString(2131887737) + " " + appContext.getString(2131887734) + " " + appContext.getString(2131887736);
                                break;
                            case 3:
                                cachedTitle = appContext.getString(2131887737) + " " + appContext.getString(2131887735) + " " + appContext.getString(2131887736);
                                break;
                            case 4:
                                cachedTitle = appContext.getString(2131887737) + " " + appContext.getString(2131887738) + " " + appContext.getString(2131887736);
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
                    cancelEditing();
                } else {
                    LOG.debug("mStopAudioReceiver.onReceive() activity is visible so only save");
                    cancelEditing();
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
    private int lastPostItValue = -1;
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
        long quota = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), uri, getElapsedTime(), getUploadScope());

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
                ? account.getNoteProvider().refreshLinkedNote(noteGuid)
                : account.getNoteProvider().refreshNote(noteGuid, false);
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

    private oi.b_2 attachFile3(final Attachment attachment, String[] sizeStyles, String[] centerStyles) {
        return composer.addAttachmentWhenReady(attachment, sizeStyles, centerStyles).d(new oi.f_2() {
            @Override
            public void c(oi.d_2 observer) {
                // A null attachment skips tracking but still updates the save time and completes
                // the observer.
                if (attachment != null) {
                    Tracker.trackAction("split_test_action", "DRDNOTE_26006_DocSearchAttachCopy", "file_attached_" + attachment.mimeType);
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
            long quota = FileUtils2.checkQuotaForUpload(appContext, getAccount().getAccountInfo(), item.uri, baseByteCount + attachmentBaseSize, getUploadScope());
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
                    .C(bj.a.c())
                    .w(ri.a.c())
                    .n((ti.g_2<Throwable>) throwable -> {
                        LOG.error("error adding ocr image", throwable);
                    }).x().A(() -> {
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
            if (noteHeaderView != null) {
                noteHeaderView.cleanup();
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
                    getAccount().getAccountInfo(), uri, getElapsedTime(), getUploadScope());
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
                attachFile3(attachment, HandwritingUtils.imageSizeStyles, HandwritingUtils.textCenterStyles).z();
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
        StorageMigrationJob.pauseService2();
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
                            2131890165),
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
                            AppHelper.setKeyboardFocusDelayed((EditText) focusView, 50);
                        } catch (Exception e) {
                            NewNoteFragment.LOG.error("Failed to show the keyboard", e);
                        }
                    }
                }
            }
        }, 350);
    }
}
