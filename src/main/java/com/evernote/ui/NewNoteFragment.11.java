package com.evernote.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.RelatedContentManager;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.PromoPrefs;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.MimeTypes;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.obnevio.library.ocr.bean.OcrImage;

import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import app.syvotro.SyvoTroManager;
import notesource.DraftNoteSource;
import notesource.NoteSource;
import notesource.ResourceNoteSource;
import app.note.persist.EditLockManager;
import app.note.persist.NoteDraft;
import app.note.persist.NoteEditor;
import app.recording.RecordingTimerController;
import undo.UndoRedoHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Note composer fragment, an extension of {@link SingleNoteFragment}.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
        RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /**
     * Taken from the application at construction, so it is available before the fragment is
     * attached.
     */
    protected Context appContext = Evernote.getAppContext();
    protected MaterialMenuDrawable materialMenu = null;

    public TextComposer composer;
    protected ArrayList<String> tagNames = null;

    protected String notebookGuid = null;
    protected boolean isNewNote;

    public NoteDraft draft = null;
    public NoteSource draftManager;

    protected int acquireCount;
    protected int lockHolderId;

    protected final Object lock = new Object();
    /**
     * Never null; Position.EMPTY stands for no location.
     */
    @NonNull
    protected Position position = Position.EMPTY;
    @NonNull
    protected Address address2 = Address.EMPTY;


    protected WebView webView;

    private ConcurrentHashMap<String, OcrImage> ocrImages = new ConcurrentHashMap<>();

    private boolean audioReceiverRegistered = false;

    protected RecordingTimerController actionBarHelper;

    private String draftNoteGuid;

    private ViewGroup container;
    public long baseByteCount;
    public long attachmentBaseSize;
    protected long elapsedTime;

    /**
     * volatile, so a write on one thread is visible to readers on other threads without locking.
     */
    protected volatile boolean actionDeferred;

    protected DecryptionRequest decryptionRequest;

    protected boolean isEditable = false;

    protected boolean isFinishing = false;

    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    private boolean pendingLayout;

    boolean contentChanged;
    private ProgressDialog progressDialog;

    /**
     * Runnables posted here run on the looper returned by BackgroundLooper.get(), not on mHandler.
     */
    Handler uiHandler = new Handler(com.evernote.ui.helper.BackgroundLooper.get());
    protected StretchScrollView scrollView;

    protected boolean canShowMenu;
    protected boolean canSave;
    protected boolean saveRequested;
    private boolean hasMenu = false;

    private int displayMode;

    protected Intent pendingIntent;
    private Intent pendingIntent2;

    protected NoteAttachmentDialog.AttachType attachmentChoice = NoteAttachmentDialog.AttachType.TAKE_PHOTO;

    private boolean homeClicked = false;

    protected RichTextComposer.StringCallback composerListener;

    public final Object saveLock = new Object();
    /**
     * This initializer runs during construction, before any subclass constructor body or field
     * initializer, so an override of createDraftCallback() sees subclass fields still at their
     * defaults.
     */
    protected final NoteEditor actionBarHost = createDraftCallback();
    protected Views.RichViewGroup composerView;
    protected FormattingToolbarManager toolbarController;
    protected boolean firstReminderPending;
    protected boolean attachmentDuplicate;
    protected boolean exitAfterSave;
    protected Runnable pendingRunnable = null;

    /**
     * Public content URIs are downloaded first with request code 211; all other URIs are attached
     * directly.
     */
    protected void handleAttachment(final Attachment attachment, boolean save) {
        if (AppHelper.isPublicContentUri(attachment.getContentUri())) {
            downloadResource(attachment.getContentUri(), true, attachment, false, 211);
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
            case 2131362970:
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
                UndoRedoHandler operation = getActionHandler();
                if (operation != null) {
                    operation.undo();
                }
                return true;
            }
            case R.id.menu_redo: {
                UndoRedoHandler operation = getActionHandler();
                if (operation != null) {
                    operation.redo();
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
            toolbar.setNavigationIcon(ContextCompat.getDrawable(mActivity, 2131232997));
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
    protected SyvoTroManager.LockCallback getUpdateListener() {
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
    protected void resetEditorState(EditText title) {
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
                    updateProgressMessage(2131886144);
                }
            });
        }
        try {
            getAccount().lockManager().acquireLock(getNoteGuid2(), isLinked, isBusiness, lockCallback);
        } catch (Throwable t) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    betterRemoveDialog(3379);
                    showProgressDialog2(3394);
                    onNoteFailed();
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
        if (!linkedNbGuid.isSet()) {
            ServiceLocator.tracker().track("note-remindered", "note-remindered_entry_source", "toolbar");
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
    protected void openNoteInfo() {
        final Intent intent = new Intent();
        intent.setClass(mActivity, CeNavigation.NoteInfoResolver.resolveActivityClass());
        Tracker.trackEvent("note", "note_action", "note_info", 0L);
        intent.setData(getUri());
        intent.putExtra("IS_EDITING", true);
        intent.putExtra("NOTE_GUID", getNoteGuid2());
        if (intentHandled != null) {
            intent.putExtra("PERMISSIONS", Permissions.toBundle(intentHandled));
        }
        // A non-empty scrollPosition overrides notebookGuid as the notebook guid passed on.
        intent.putExtra("NOTEBOOK_GUID", TextUtils.isEmpty(scrollPosition) ? notebookGuid : scrollPosition);
        intent.putExtra("NOTEBOOK_NAME", notebookName);
        intent.putExtra("TAGS", tagNames);
        intent.putExtra("POSITION", resolvePosition(position));
        intent.putExtra("NOTE_TITLE", validateTitle().hint);
        intent.putExtra("EXTRA_READ_ONLY", isReadOnly());
        // The note counts as shared only when its shared count is at least 2.
        intent.putExtra("EXTRA_IS_SHARED", noteMeta.getSharedCount() > 1);
        intent.putExtra("EXTRA_IS_SPACE_NOTE", noteMeta.isSpaceNote);
        intent.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote());
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", showVelviTraOnly());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", pendingLoad);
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
            draftManager = new DraftNoteSource(appContext, draft);
            return true;
        } else if (hasNoteHelper()) {
            final String lockToken = noteHelper.getGuid(0);
            // Hold the edit lock while the note source is built.
            try {
                LOG.debug("createNoteObject()::abt to lock++" + lockToken);
                EditLockManager.getInstance().lockEditing(lockToken);
                LOG.debug("createNoteObject()::locked++");
                draftManager = new ResourceNoteSource(appContext, noteHelper, isReadOnly());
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
                if (noteMeta.updateTags(tagNames, null)) {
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
                toolbar.setNavigationContentDescription(appContext.getString(2131887117));
                break;
            case CHECK:
                toolbar.setNavigationContentDescription(appContext.getString(2131889611));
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

    public String getNoteGuid() {
        return getNoteGuid2();
    }

    @Override
    protected void prepareOptionsMenuItem(Menu menu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_new_attachment: {
                if (isSaveEnabled() && canShowMenu && !hasContentChanged() && !FormattingBarExperiment.Companion.isEnabled()) {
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
                item.setVisible(!ScreenUtil.isTablet2() && !isReadOnly());
                break;
            }
            case R.id.menu_clear:
            case R.id.menu_save: {
                if (!noteMeta.isLocked() && !noteMeta.isPreview()) {
                    if (item.getItemId() == R.id.menu_save) {
                        // Save is hidden once the note is pinned; the pinned-item key is the NOTE
                        // type value, an underscore, and the note guid.
                        item.setVisible(!getAccount().pinnedItems().asMap().containsKey(ItemType.NOTE.getValue() + "_" + getNoteGuid2()));
                    }
                    // Disabled only when saving is enabled but the note cannot be edited.
                    item.setEnabled(!(isSaveEnabled() && !canEditNote()));
                } else {
                    item.setVisible(false);
                }

                break;
            }
            case R.id.menu_undo:
            case R.id.menu_redo: {
                UndoRedoHandler operation = getActionHandler();
                boolean showUndoRedoOption = isSaveEnabled() && supportsAttachments();
                // The busy state is shown whenever the option applies, even if no undo/redo
                // handler exists; the item itself stays hidden then.
                if (showUndoRedoOption) {
                    showBusyItem(item);
                }

                item.setVisible(showUndoRedoOption && operation != null);
                if (operation != null) {
                    item.setEnabled(item.getItemId() == R.id.menu_redo ? operation.canRedo() : operation.canUndo());
                } else {
                    item.setEnabled(false);
                }
                break;
            }
            case R.id.menu_attach: {
                if (isSaveEnabled() && !hasContentChanged() && !FormattingBarExperiment.Companion.isEnabled()) {
                    item.setVisible(true);
                    NoteAttachmentDialog.AttachType type = NoteAttachmentDialog.AttachType.of(attachmentChoice.getValue());
                    // Falls back to the default icon when the stored choice maps to no type or the
                    // type has no positive drawable resource.
                    int resId = type != null && type.drawableRes > 0 ? type.drawableRes : 2131232776;
                    item.setIcon(resId);
                    item.setEnabled(!isAccountMismatch() && !actionDeferred);
                } else {
                    item.setVisible(false);
                }
                break;
            }
            case R.id.menu_anti_comments: {
                if (FormattingBarExperiment.Companion.isEnabled()) {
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
                boolean showRCItem = !isNewNote && RelatedContentManager.getInstance().hasContextFeature(getAccount()) && (isBusiness || !isLinked) && noteHelper != null && noteHelper.getCount() > 0 && !noteHelper.isDeleted(0);
                item.setVisible(showRCItem);
                item.setEnabled(showRCItem);
                break;
            }
            default: {
                super.prepareOptionsMenuItem(menu, item);
                break;
            }
        }
    }

    /**
     * Tries to open the attachment body.
     */
    protected void openAttachment(Attachment attachment) {
        if (attachment != null) {
            if (MimeTypes.canView(attachment.getContentUri(), attachment.mimeType)) {
                openUri(attachment.getContentUri(), attachment.mimeType);
            } else {
                handleAttachment(attachment, false);
            }
        }
    }

    protected void showSaveError() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showMessageResource(2131888698);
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
}
