package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.android.multishotcamera.magic.data.NotebookMetaData;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.State;
import com.evernote.client.Account2;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialCards;
import com.evernote.help.TutorialManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NameValueGroup;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.Log2;
import com.evernote.util.MemoryUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import account3.Note;
import account3.NotebookRestrictions;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.syvotro.NoteSyncHelper;
import app.undo.UndoState;
import config.ConfigManager;
import logging2.TagLogger;
import notesource.NoteSource;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    private BroadcastReceiver broadcastReceiver;
    private long mLastEditTime;
    protected long lastPicDateTaken;
    protected NameValueGroup composerHelper;
    protected boolean canShowMenu;
    protected Views.RichViewGroup composerView;
    protected Runnable mOnDiscardAction;
    protected ViewGroup contentContainer;
    public NoteSource draftManager;
    protected StretchScrollView scrollView;
    public TextComposer composer;
    private int updateSequenceNum;
    protected FormattingToolbarManager toolbarController;
    protected boolean isReadOnly;
    protected boolean attachmentDuplicate;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    private boolean awaitingCameraResult;
    protected RichTextComposerNative nativeComposer;
    protected AsyncTask<Void, Void, String> decryptTask;
    protected boolean isNewNote;
    @State
    protected boolean mErrorCloseApp;
    protected int lockHolderId;
    boolean dismissedTour;
    private Intent savedIntent;
    public boolean hasChanges;
    private boolean viewsInitialized;
    private boolean savePending;
    protected Context appContext = Evernote.getAppContext();
    protected Uri mResultUri = null;
    private Uri attachmentUri = null;
    protected long lastPicId = -1L;
    private int lastSelection = -1;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    @State
    protected boolean mUseDefaultBusinessCardNotebook = true;
    protected NotebookRestrictions notebookRestrictions = null;
    public NoteDraft draft = null;
    protected int pendingRequestCode = -1;
    protected boolean hasPendingAttachment = false;
    protected boolean isFinishing = false;
    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected boolean addressPending = false;
    protected boolean highlightingAttachFile = false;
    protected LocationManager locationManager = null;
    private boolean cameraHandled = false;
    private boolean awaitingStoragePermission = false;
    protected HashSet<Integer> shownDialogs = new HashSet<>();
    protected final NoteEditor actionBarHost = createDraftCallback();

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
                progressDialog.setMessage(appContext.getString(2131889628));
                progressDialog.setCancelable(false);
                return progressDialog;

            case 3394:
                progressDialog.setMessage(appContext.getString(2131888871));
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
                progressDialog.setMessage(appContext.getString(2131887754));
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
                progressDialog.setMessage(appContext.getString(2131887615));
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
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(2131887582));
                progressDialog.setCancelable(true);
                return progressDialog;

            case 3432:
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(2131888346));
                progressDialog.setCancelable(true);
                return progressDialog;

        }

        LOG.debug("getProgressDialog(): making dialog");
        progressDialog.setMessage(appContext.getString(2131889216));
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
                isLinkedNotebook = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                if (isLinkedNotebook) {
                    // A missing permissions extra is read as 0 before it is converted to
                    // restrictions.
                    int perm = intent.getIntExtra("EXTRA_NB_PERMISSIONS", 0);
                    notebookRestrictions = NoteRestrictionUtils.toRestrictions(perm);
                } else {
                    notebookRestrictions = null;
                }
                // The account is taken from the result intent, so the note's metadata follows the
                // chosen notebook's account.
                Account2 nbAcct = ServiceLocator.accountManager().getAccount(intent);

                draftManager.getNoteMetadata().setAccount(nbAcct);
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
            if (getAccount().getSearchHelper().hasNewerVersion(getNoteGuid2(), isLinkedNotebook)) {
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
                        int currentUsn = getAccount().getSearchHelper().getNoteUsn(getNoteGuid2(), isLinkedNotebook);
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
                    .setAskForLocationPermission(PrefKeys.askLocationPermission.value()).build().createIntent(appContext);
            //mark this feature used, to let promotion card hidden.
            TutorialCards.updateFeatureUsed(mActivity, TutorialCards.TutorialFeature.PAGECAMERA, true);
            StorageMigrationJob.pauseService2();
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
            ToastUtils.show(2131888582, Toast.LENGTH_SHORT);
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
                final NotebookMetaData notebookMetaData = new NotebookMetaData(notebookGuid, null, isLinkedNotebook, isBusinessNotebook, mUseDefaultBusinessCardNotebook);
                final MagicIntent magicIntent = new MagicIntent.Builder().setNotebookMetaData(notebookMetaData)
                        .setTags(tagNames).setNoteSize(getElapsedTime())
                        .setNoteGuid(getNoteGuid()).setAskForLocationPermission(PrefKeys.askLocationPermission.value()).build();
                final Intent intent = magicIntent.createIntent(appContext);
                StorageMigrationJob.pauseService2();
                // The multishot result comes back under request code 110.
                startActivityForResult(intent, 110);
                awaitingCameraResult = true;
                Tracker.trackPageView("/multishotCamera");
            } catch (Exception e) {
                LOG.error("exception launching multishot camera", e);
                ToastUtils.show(2131888582, Toast.LENGTH_SHORT);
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
                    ToastUtils.show(2131888600, Toast.LENGTH_LONG);
                    return;
                }
                LOG.info("handleSnapshot()::mResultUri" + mResultUri);
            } catch (Exception e) {
                // ignored, the camera is launched anyway
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mResultUri);

            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                StorageMigrationJob.pauseService2();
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
                ToastUtils.show(2131888582, Toast.LENGTH_SHORT);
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
                    ServiceLocator.evernoteProcess().killProcess();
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
            ViewGroup contentContainer = ((ViewGroup) this.contentContainer.findViewById(2131364242));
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
        updateSequenceNum = isLocalNote() ? -1 : intent.getIntExtra("USN", 0);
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
            mResultUri = AppHelper.createUniqueFileUri(attachment.fileName, attachment.mimeType, true);
            FileDescriptor fileDescriptor = ((EvernoteFragmentActivity) mActivity).getContentResolver()
                    .openFileDescriptor(uri, "r").getFileDescriptor();
            FileUtils2.copyStreamToFile(new FileInputStream(fileDescriptor), new File(mResultUri.getPath()));
            mLastEditTime = FileUtils2.getLastModified(mResultUri);
            Intent markupIntent = new Intent();
            ServiceLocator.accountManager().putAccountInIntent(markupIntent, getAccount());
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
            markupIntent.setDataAndType(mResultUri, attachment.mimeType);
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
            ServiceLocator.tracker().track("note-annotated", "note-annotated_type", "pdf");
        } catch (Exception e) {
            TagLogger.verbose(e.getLocalizedMessage(), e);
            ToastUtils.show(2131888582, Toast.LENGTH_SHORT);
            mResultUri = null;
        }
    }

    private Dialog createTourDialog() {
        SpotlightDialog dlg = new SpotlightDialog(mActivity, this);
        dlg.setPlacements(SpotlightDialog.Placement.dialogCenter());
        dlg.setCancelable(true);
        dlg.setClickAnywhereToDismiss(true);
        dlg.setTitle(2131888005);
        dlg.setMessage(2131888006);
        dlg.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialog, int option) {
                // Clicking anywhere removes dialog 3412 and records that the tour was dismissed.
                betterRemoveDialog(3412);
                dismissedTour = true;
            }
        });

        dlg.setActionText(2131888004);
        Tracker.trackEvent("tour", "ink", "inkNavigation", 0L);
        return dlg;
    }

    private void showCommentItem(MenuItem comments) {
        // Comments are disabled while the title has focus or the account does not match.
        boolean enable = !headerTitle.hasFocus() && !isAccountMismatch();
        boolean visible = toolbarController != null && !toolbarController.isHidden();
        comments.setEnabled(enable);
        if (enable && visible) {
            comments.setIcon(2131232504);
        } else {
            comments.setIcon(2131232504);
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
}
