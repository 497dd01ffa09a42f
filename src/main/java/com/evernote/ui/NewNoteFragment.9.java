package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.help.PromoPrefs;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.location.Address;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.MimeTypes;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.album.GalleryMainActivity;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.errors.NoteValidation;
import app.recording.RecordingTimerController;
import logging2.TagLogger;
import notesource.IntentParser;
import predicate.ItemConsumer;
import predicate.PredicateResult;
import rx.Function;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /** Default title for new notes */
    protected String defaultTitle = null;

    protected StretchScrollView scrollView;

    /**
     * Written from other threads, hence volatile; cacheLocation is only touched on the handler
     * thread.
     */
    protected volatile Location currentLocation;
    private Location cacheLocation;
    protected volatile Address address;

    protected NewNoteFragment<TextComposer>.ComposerListener attachmentListener;
    protected RichTextComposer.StringCallback composerListener;
    protected FormattingToolbarManager toolbarController;

    /** Application context */
    protected Context appContext = Evernote.getAppContext();

    /** The rich text composer of this note */
    public TextComposer composer;

    protected volatile boolean actionDeferred;
    protected boolean isLoaded = false;
    protected boolean isReadOnly;
    protected boolean isCursorMoved;
    protected boolean canShowMenu;

    protected MaterialMenuDrawable materialMenu = null;

    protected ArrayList<String> attachmentPaths = null;

    protected boolean exitAfterSave;

    protected boolean isNewNote;

    protected String notebookGuid = null;

    public NoteDraft draft = null;

    protected final Object lock = new Object();

    protected boolean editorFocused;
    boolean hasLayoutChanged = false;
    private int displayMode;
    protected RecordingTimerController actionBarHelper;
    protected boolean isEditable = false;
    protected boolean hasUnsavedChanges = false;

    protected boolean isFinishing = false;

    protected int lockHolderId;
    protected int acquireCount;

    protected long loadStartTime;
    protected Runnable deferredRunnable;
    public boolean hasChanges;

    /**
     * Counted down once, when the rich text is ready.
     */
    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    private Intent pendingIntent2;

    protected boolean exitRequested = false;

    private int pendingCount = 0;
    private boolean hasPendingSave = false;

    private final Object actionLock = new Object();

    private NoteAttachmentDialog.AttachType pendingAttachmentType = null;

    protected boolean addressPending = false;
    protected ComposerTitleHelper attachmentHelper = null;
    private boolean isFirstLaunch = true;
    protected boolean isLocationRequested = false;
    protected NoteAttachmentDialog.AttachType attachmentChoice = NoteAttachmentDialog.AttachType.TAKE_PHOTO;
    private boolean homeClicked = false;

    protected boolean firstReminderPending;

    /**
     * Holds the values filled in by auto-title generation.
     */
    public static class EditorMetaSettings {

        public String hint;

        public int notebookIndex;

        public boolean flag;
    }

    public final Object saveLock = new Object();

    /**
     * Runs during construction, so an override of createDraftCallback must not rely on subclass
     * fields.
     */
    protected final NoteEditor actionBarHost = createDraftCallback();

    protected Runnable pendingRunnable = null;

    /**
     * Callback of the note initialization task.
     */
    public abstract class InitTaskCallback implements TaskCallback<Boolean> {

        protected InitTaskCallback() {}

        /**
         * A cancelled task goes through complete with an exception that is not
         * FileNotFoundException, so the user sees the init failure toast and the note exits.
         */
        @Override
        public void cancel() {
            complete(new RuntimeException("init task cancelled"), null);
        }

        protected abstract void onReady();

        @Override
        public void complete(Exception e, Boolean ready) {
            // Once detached, no UI is touched; the drafts are exited instead.
            if (!isAttachedToActivity()) {
                exitDrafts2(true);
                return;
            }

            hideProgressDialog();

            if (e != null) {
                LOG.error("Failed to initialize note", e);
                if (e instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(R.string.init_note_failed, Toast.LENGTH_SHORT)
                            .untracked().show();
                    exitNote();
                }
            } else if (ready) {
                onReady();
            }
        }
    }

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
            linkedNbGuid.reminderTime = new Date();
            updateSaveTime();
            refreshToolbar();
            updateReminderView();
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
        if (getAccount().info().getNoteCount() <= 1) {
            Tracker.trackAction("nau", "note_editor_action", "new_note_shown");
        }
    }

    @Override
    protected boolean handleMessage(Message msg) {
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
                    String mimeType = attachment.mimeType;
                    if (mimeType != null) {
                        // Substring match, so any MIME type containing "pdf" is attached directly.
                        // A null MIME type, or one that is neither PDF nor image, is dropped.
                        if (mimeType.contains("pdf")) {
                            attachToNote(attachment, true);
                        } else if (MimeTypes.isAnyImageMimeType(attachment.mimeType)) {
                            handleMarkupImage2(attachment);
                        }
                    }
                }
                return true;
        }
        return super.handleMessage(msg);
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
        if (!isLinked) {
            return null;
        }

        String guid = account.getNotebookProvider().getWorkspaceGuid(notebookGuid);
        String name = null;

        if (guid != null) {
            name = account.getNotebookDao().findByGuid(guid)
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
                startActivityForResult(new Intent(mActivity, GalleryMainActivity.class), 122);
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
        if (PrefKeys.gpsAndOrNetworkUseEnabled.value()) {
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
            // hasContent() is false; only then is the draft closed first.
            final boolean hasContent = actionDeferred || ((composer != null && composer.isInkOpen()) || hasContent());
            final NoteDraft currentDraft = draft;

            if (hasContent) {
                closeDraft(currentDraft);
            }

            ItemConsumer<Boolean> saveCallback = new ItemConsumer<Boolean>() {
                @Override
                public void accept(Boolean isDirty) {
                    if (isDirty || hasContent) {
                        currentDraft.save2(false, upload, callback);
                    } else {
                        NoteDraft.notifyConflictResponse(callback, null);
                    }
                }
            };
            PredicateResult<Boolean> result;
            if (waitForServer) {
                // Skips the dirty-state check. The save goes ahead for any CeNoteFragment or when
                // content exists, and the empty result makes this method return true.
                saveCallback.accept(this instanceof CeNoteFragment || hasContent());
                result = PredicateResult.empty();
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
        if (!getAccount().getSearchHelper().isNoteLocked(getNoteGuid2(), isLinked)) {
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
                lockHolderId != ServiceLocator.accountManager().getDefaultAccount().getUserId();
    }

    public void saveNote2(final boolean force, final boolean showNotification) {
        LOG.debug("saveNote()::force=" + force + "- notifyUser=" + showNotification + "++++++++++++++++");

        // Read before the asynchronous dirty check, so the decision below uses the state at the
        // time of the call.
        final boolean isReadyToSave = isReadyToSave2();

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
                    int numNotes = getAccount().info()
                            .getNoteCount() + (isNewNote ? 1 : 0);
                    if (TutorialManager.INSTANCE.shouldShowFirstReminder(numNotes) && !linkedNbGuid.hasReminder()) {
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
                    saveDrafts2(true, true, null);

                    // hasChanges still false after the save brings up a rejection toast, named
                    // with the title when one exists.
                    if (!hasChanges) {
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

}
