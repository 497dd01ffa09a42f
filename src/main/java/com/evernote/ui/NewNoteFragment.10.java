package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.state.State;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.WorkerLooper;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ObjectUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StorageUtils;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UriFileUtils;

import app.velvitra.VelviTraNoteRepository;
import app.obveto.VelviTraNote;
import app.errors.AppException;
import app.errors.IoFailureException;
import app.errors.TransferException;
import logging2.TagLogger;
import note.merge.NoteMerger;
import notesource.IntentParser;
import notesource.NoteSource;
import account3.NotebookRestrictions;
import app.note.persist.DraftNote;
import app.note.persist.NewNoteDraft;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import predicate.ItemConsumer;
import app.recording.RecordingTimerController;
import app.db.SdCardManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {
    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;

    private BroadcastReceiver broadcastReceiver;
    private boolean delayedCheckPending;
    protected RichTextComposer.StringCallback composerListener;
    protected volatile boolean actionDeferred;
    protected boolean audioStopPending;
    protected RecordingTimerController recordingTimer;
    private boolean isAccountSwitching;
    protected ViewGroup contentContainer;
    public NoteSource draftManager;
    protected StretchScrollView scrollView;
    protected NewNoteFragment<TextComposer>.AttachOptionsAdapter attachmentAdapter;
    protected boolean editorFocused;
    public TextComposer composer;
    private String salesForceUrl;
    private int updateSequenceNum;
    protected FormattingToolbarManager toolbarController;
    private String draftNoteGuid;
    private ViewGroup container;

    protected boolean canShowMenu;

    protected boolean canSave;

    protected boolean isReadOnly;
    protected ViewGroup attachmentsContainer;
    protected WebView webView;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;
    protected RichTextComposerNative nativeComposer;
    private RelativeLayout editBox;
    protected boolean isNewNote;
    protected boolean isCursorMoved;

    protected int acquireCount;

    private Intent pendingIntent2;
    public boolean hasChanges;
    protected boolean isClosing;
    protected boolean comingFromSavedState;
    protected boolean businessNote;
    protected Context appContext = Evernote.getAppContext();

    protected Uri resultUri = null;

    private Uri attachmentUri = null;

    private int currentUsn = -1;

    protected String notebookGuid = null;

    @State
    protected boolean mUseDefaultBusinessCardNotebook = true;

    protected String lastSavedHtml = null;

    protected NotebookRestrictions notebookRestrictions = null;

    public NoteDraft draft = null;

    /**
     * Work queued until draft creation finishes; createDraftObject2 posts it to mHandler and
     * clears it on every exit.
     */
    private final Set<Runnable> pendingRunnables = new HashSet<>(2);

    protected final Object lock = new Object();

    protected boolean canEdit = false;
    private boolean audioReceiverRegistered = false;

    protected boolean isEditable = false;
    /**
     * Starts at one; awaitInitialization blocks until it is counted down once.
     */
    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected CountDownLatch initLatch2 = new CountDownLatch(1);

    protected boolean exitRequested = false;

    private final Object actionLock = new Object();

    /**
     * Despite its name, this handler runs on WorkerLooper, not necessarily the main thread.
     */
    Handler uiHandler = new Handler(WorkerLooper.get());

    private boolean homeClicked = false;

    protected HashSet<Integer> activeDialogIds = new HashSet<>();

    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;

    protected boolean attachmentsLoaded = false;

    KeyboardUtils.InputMethodBridge inputMethodManager = null;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            monitorPhoneState();
        }
    };

    protected boolean exitPending = false;

    public final Object saveLock = new Object();

    protected final NoteEditor actionBarHost = createDraftCallback();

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
                ToastUtils.show(2131887576);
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
        inputMethodManager.hideSoftInputFromWindow(contentContainer.getWindowToken(), 0);
        if (nativeComposer == null) {
            editBox = (RelativeLayout) contentContainer.findViewById(2131362872);
            nativeComposer = new RichTextComposerNative(mActivity);
            int horizontalPadding = (int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(2131165862);
            int verticalPadding = (int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(2131165863);
            nativeComposer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            nativeComposer.setMinimumHeight((int) ((EvernoteFragmentActivity) mActivity).getResources().getDimension(2131165861));
            nativeComposer.setVisibility(View.GONE);
            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the composer grows
            // inside the scroll view.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
            ((ScrollView) contentContainer.findViewById(2131362873)).addView(nativeComposer, params);
            if (supportsFormattingToolbar()) {
                (toolbarController = nativeComposer.getToolbarManager()).attach(attachmentsContainer, this);
            }
        }
        Tracker.trackEvent("internal_android_show", getGAName(), "/editWeb", 0L);
        Tracker.trackPageView("/webEditNote");
        noteChangeTracker.setTracking(false);
        isEditable = false;
        if (!skipTracking) {
            NoteDraft currentDraft = draft;
            // Report why this note has to be edited in the web editor
            if (currentDraft instanceof DraftNote) {
                Integer reason = ((DraftNote) currentDraft).getUnsupportedReason();
                String tagName = ((DraftNote) draft).getUnsupportedTagName();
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
        prepareWebEditing();
        FormattingToolbarManager toolbar = toolbarController;
        if (toolbar != null) {
            toolbar.hide();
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
    protected boolean isHelperValid2(NoteListCursor helper, String caller) {
        if (!isNewNote) {
            return super.isHelperValid2(helper, caller);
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
                            // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so activities above an
                            // existing SearchActivity are closed.
                            intent.setFlags(67108864);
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
        setNotebookGuid(intentParser.getNotebookGuid());
        isBusiness = intentParser.hasLinkedNotebook();
        // Once false, this flag stays false. It stays true only if both the restored state and the
        // extra agree; a missing extra counts as true.
        this.mUseDefaultBusinessCardNotebook = (this.mUseDefaultBusinessCardNotebook && intent.getBooleanExtra("EXTRA_IS_DEFAULT_NOTEBOOK", true));
        if (!isEditOperation && TextUtils.isEmpty(notebookGuid)) {
            if (!isNewNote) {
                setNotebookGuid(getAccount().notes().getNotebookGuid(getNoteGuid2(), isBusiness));
            }
            if (TextUtils.isEmpty(notebookGuid)) {
                isBusiness = getAccount().info().isDefaultNotebookLinked();
                setNotebookGuid(getAccount().info().getDefaultNotebookGuid());
            }
            if (!TextUtils.isEmpty(notebookGuid)) {
                LOG.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK=" + notebookGuid);
            } else {
                LOG.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK is null");
            }
        }
        if (isBusiness) {
            // Copied before the "DEFAULT_GUID" fallback, so for business notes it can still be
            // empty here.
            this.linkedNotebookGuid = this.notebookGuid;
        }
        if (!isEditOperation && TextUtils.isEmpty(notebookGuid)) {
            setNotebookGuid("DEFAULT_GUID");
        }
        // A storage error takes priority over the low-space check and ends initialization.
        if (SdCardManager.getStorageError(appContext) != null) {
            showError(SdCardManager.getStorageError(appContext));
            return false;
        } else if (StorageUtils.getAvailableBytes(false) < getAccount().info().getUploadLimit() / 4L) {
            NotificationUtil.notifyLowStorage(appContext);
            betterShowDialog(3418);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Expects nativeComposer to be non-null. Thanks to short-circuiting, isChangedAndReset is
     * evaluated exactly once on each path, so the changed flag is reset once. A true result means
     * a dialog or a save is now in flight and the caller should stop.
     */
    protected boolean hideWebEditorIfVisible(boolean force) {
        if (this.nativeComposer.getVisibility() == View.VISIBLE) {
            if (!force && this.nativeComposer.isChangedAndReset()) {
                this.exitPending = true;
                betterShowDialog(3384);
                return true;
            } else if (force && this.nativeComposer.isChangedAndReset()) {
                this.toolbarClickListener.onClick(this.contentContainer.findViewById(R.id.btn_action));
                return true;
            } else {
                hideEditBox2();
            }
        }
        return false;
    }

    protected boolean hasUnsavedEdits2() {
        return noteChangeTracker.isChanged();
    }

    /**
     * Replaces a non-local attachment's URI with a local temp copy. On any failure the original
     * URI is kept and the error is reported, not rethrown.
     */
    protected void secureUriAccess(Attachment attachment) {
        if (!attachment.isLocalCopy()) {
            try {
                LOG.debug("secureUriAccess()");
                // Large attachments show a progress dialog while they are copied
                if (attachment.size > 5242880L) {
                    this.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog2(3386);
                        }
                    });
                }
                Uri uri = AppHelper.createTempFileUri(attachment.mimeType, attachment.fileName, true);
                // A return of -1 from the copy is treated as failure.
                if (copyUriToFile(attachment.getUri(), new File(uri.getPath())) == -1L) {
                    throw new AppException("copy file failed.");
                }
                attachment.setUri(uri);
            } catch (Exception e) {
                LOG.error("secureUriAccess(): failed to copy attachment locally", e);
                SystemUtils.reportException(e);
            } finally {
                if (attachment.size > 5242880L) {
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
            SystemUtils.logException(new IllegalStateException("Draft not found when stopping audio recording!"));
        }
        stopRecord2(new Runnable() {
            @Override
            public void run() {
                onRecordingStopped(currentDraft);
            }
        });
    }

    protected long copyUriToFile(Uri uri, File file) throws FileNotFoundException {
        return UriFileUtils.copy(mActivity, getNoteGuid2(), uri, file);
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
                    if (this.isBusiness && getAccount().notebooks().getNotebookInfo(this.notebookGuid) == null) {
                        NotebookUtil.NotebookRecord notebookRecord = getAccount().notebooks().getNotebookDirtyInfo(this.notebookGuid, true);
                        setNotebookGuid(notebookRecord != null ? notebookRecord.guid : this.notebookGuid);
                    }
                    if (!TextUtils.isEmpty(this.pendingLoad)) {
                        VelviTraNoteRepository noteRepository = new VelviTraNoteRepository();
                        noteRepository.saveNote(new VelviTraNote(getNoteGuid2(), this.scrollPosition, this.pendingLoad, false, 0, true)).Z0(bj.a.c()).w0(ri.a.c()).T0();
                    }
                    setDraft2(new NewNoteDraft(this.appContext, getNoteGuid2(), this.notebookGuid, this.isBusiness, true, this.actionBarHost, getAccount(), this.pendingLoad));
                } else {
                    // The USN read from the account is only provisional; it is replaced by the
                    // draft's own USN once the draft is built.
                    this.updateSequenceNum = getAccount().notes().getUsn(getNoteGuid2(), this.isBusiness);
                    LOG.debug("createDraftObject(): mUSN set to " + this.updateSequenceNum + " before draft is initialized");
                    try {
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.isBusiness, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.pendingLoad));
                    } catch (IoFailureException e) {
                        LOG.error("createDraftObject(): setDraft() failed", e);
                        fetchNote(this.mActivity, getNoteGuid2(), this.notebookGuid, this.isBusiness);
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
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.isBusiness, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.pendingLoad));
                    } catch (TransferException transfer) {
                        fetchLatestVersion(getAccount(), getNoteGuid2(), this.notebookGuid, this.isBusiness);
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
                        setDraft2(new DraftNote(this.appContext, getNoteGuid2(), this.notebookGuid, this.isBusiness, 0, this.actionBarHost, getAccount(), this.updateSequenceNum, isNoteDeleted(), this.pendingLoad));
                    }
                    this.updateSequenceNum = this.draft.getUsn();
                    LOG.debug("createDraftObject(): mUSN set to " + this.updateSequenceNum + " after draft is initialized");
                    setNotebookGuid(this.draft.getMetaInfo().getNotebookGuid());
                    NoteMerger.writeDraftJson(getAccount(), getNoteGuid2(), this.isBusiness);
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
            LOG.debug("isSyvoTroRequired()::lock: note is lockable == " + syvoTroInfo.lockable);
            return syvoTroInfo.lockable && !comingFromSavedState && !businessNote && !getAccount().getLinkedNotebookHelper().isLinkedNote(getNoteGuid2());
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
            resultUri = AppHelper.createImageOutputUri(true);
            if (resultUri == null) {
                ToastUtils.showForDuration(2131888600, 1);
                return;
            }
            LOG.info("handleMarkupImage()::mResultUri" + resultUri);
            // The input URI is kept so it can be paired with resultUri when the markup result
            // returns with request code 108.
            attachmentUri = inputImageUri;
            Intent intent = new Intent(mActivity, ImageMarkupActivity.class);
            ServiceLocator.accountManager().putAccount(intent, getAccount());
            intent.setAction("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            intent.setDataAndType(inputImageUri, "image/*");
            // 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, letting the markup activity read the
            // input image.
            intent.addFlags(1);
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", resultUri);
            addPinLockBonus(PinLockHelper.PinLockBonus.ANNOTATE_IMAGE);
            startActivityForResult(intent, 108);
            ServiceLocator.tracker().trackEvent("note-annotated", "note-annotated_type", "image");
        } catch (Exception e) {
            // 0 is Toast.LENGTH_SHORT. resultUri is reset so no stale output URI remains.
            Toast.makeText(appContext, 2131888582, 0).show();
            this.resultUri = null;
        }
    }

    /**
     * Waits with no timeout.
     */
    protected void awaitInitialization() throws InterruptedException {
        this.initLatch.await();
    }
}
