package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import account3.NotebookRestrictions;
import account3.ServiceLevel;
import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import app.recording.RecordingTimerController;
import com.evernote.R;
import com.evernote.android.state.State;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.Views;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.HandlerThreads;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ToastUtils;
import com.evernote.util.StringUtils;
import com.evernote.util.UpdateGuidFetcher;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import logging2.TagLogger;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback,
        Tutorial.TutorialHost,
        FormattingToolbarManager.ToolbarHost,
        ViewTreeObserver.OnGlobalLayoutListener {

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    /**
     * Makes sure content starts and ends with a visible character.
     */
    protected static final Pattern titlePattern = Pattern.compile(
            "^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    public TextComposer composer;
    public long baseByteCount;
    public Attachment attachment;

    private final static long ONE_MINUTE_MS = TimeUnit.MINUTES.toMillis(1);
    private long lastEditTime;
    protected long lastPicDateTaken;
    protected RichTextComposer.StringCallback composerListener;
    /**
     * flag that tracks whether or not the note being edited has an attachment with the same hash as this new attachment
     */
    protected boolean attachmentDuplicate;
    protected Views.RichViewGroup composerView;
    protected volatile boolean actionDeferred;
    protected RecordingTimerController actionBarHelper;
    private boolean isAccountSwitching;
    protected ViewGroup contentContainer;
    private String salesForceUrl;
    protected FormattingToolbarManager toolbarController;
    private String draftNoteGuid;
    protected boolean canShowMenu;
    protected boolean canSave;
    protected Runnable hintRunnable;
    protected boolean isReadOnly;
    protected WebView webView;
    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;

    protected DecryptionRequest decryptionRequest;
    protected boolean isNewNote;

    //Error close app if user see this error
    @State
    protected boolean mErrorCloseApp;
    protected int pendingRequestCode;
    protected Intent pendingIntent;
    boolean dismissedTour;
    protected int launchFlags;
    private Bundle savedState;
    protected int initialSelection;
    private Intent pendingIntent2;
    protected long mCameraLaunchTime;
    private Intent attachmentIntent;
    protected boolean keyboardShown;
    private boolean awaitingStoragePermission;
    protected boolean comingFromSavedState;
    private boolean askAllPermissionsResume;
    private boolean editorDirty;
    private boolean headerInitialized;
    private boolean hasPendingAttachment;
    protected String dialogMessage = null;
    protected boolean autoSaveEnabled = false;
    @State
    protected String mSaveGuidOnSuccess = null;
    protected Uri resultUri = null;
    private DraftResource draftResource = null;
    private Uri attachmentUri = null;
    /**
     * last picture id taken from the camera
     */
    protected long lastPicId = -1;
    private int currentUsn = -1;
    protected ArrayList<String> attachmentPaths = null;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;
    public NoteDraft draft = null;
    /**
     * user's current or last known geographical position
     */
    @NonNull
    protected Position position = Position.EMPTY;
    protected boolean canEdit = false;
    boolean hasLayoutChanged = false;
    protected boolean isEditable = false;

    protected boolean hasUnsavedChanges = false;

    protected boolean isFinishing = false;

    private int pendingCount = 0;
    private boolean hasPendingSave = false;
    private final Object actionLock = new Object();
    Dialog currentDialog = null;

    private ServiceLevel editorMode = ServiceLevel.BASIC;

    private NoteAttachmentDialog.AttachType pendingAttachmentType = null;
    Handler uiHandler = new Handler(HandlerThreads.getLooper());
    protected ComposerTitleHelper attachmentHelper = null;
    /**
     * whether the location permissions were requested
     */
    protected boolean isLocationRequested = false;
    private boolean hasMenu = false;
    protected HashSet<Integer> activeDialogIds = new HashSet<Integer>();
    protected boolean attachmentsLoaded = false;

    private int lastPostItValue = -1;

    private int postItCount = 0;

    private boolean postItLogoAttached = false;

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
        outState.putBoolean("biz_nb", isBusiness);

        if (notebookRestrictions != null) {
            outState.putInt("nb_perm", NoteRestrictionUtils.toFlags(notebookRestrictions));
        }

        outState.putBoolean("SI_IS_LINKED", isLinked);
        outState.putBoolean("IS_EDIT", canSave);

        if (isScanListActive() && toolbarController != null)
            outState.putBoolean("TOOLBAR_EXPAND", !toolbarController.isHidden());

        outState.putParcelable("SI_REMINDER", linkedNbGuid);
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
        if (lockState.locked) {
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

        if (isReadyToSave2()) {
            // An open ink session counts as an edit even if canEdit was false.
            canEdit |= (composer != null && composer.isInkOpen());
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
        if (isBusinessStack != null) {
            isBusinessStack.dismissMenu();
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
            // local value. The lookup uses this.isLinked, not the isLinked argument.
            if (isLinked) {
                if (notebookGuid == null) {
                    notebookGuid = getAccount().notes().getLinkedNotebookGuid(getNoteGuid2(), this.isLinked);
                }

                // Restrictions are refreshed before the public-share check, so the field is
                // updated even when that check returns fully restricted.
                notebookRestrictions = PermissionsHelper.getNotebookRestrictions(((EvernoteFragmentActivity) mActivity).getAccount(),
                        notebookGuid).get();
            } else {
                notebookRestrictions = null;
            }

            if (isViewPublicSharedNote()) {
                sb.append(", isViewPublicSharedNote()");
                // Assigning to result lets the finally block log the value that is returned.
                return result = PermissionsHelper.buildFullyRestricted();
            }

            if (isEdit) {
                sb.append(", isEdit");
                return result = PermissionsHelper.getPermissions2(((EvernoteFragmentActivity) mActivity).getAccount(), noteGuid);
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
        if (AppHelper.isPublicContentUri(att.d())) {
            LOG.debug("first download viewAttachment::uri=" + att.d());
            downloadAttachment(att.d(), true, att, false);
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
        setPermissions(fetchPermissions2(isEdit, isLinked, getNoteGuid2(), this.notebookGuid));
        LOG.debug("ttttttttt fetchPermissions(): " + getNoteGuid2() + "/" + isLinked + "/" +
                this.notebookGuid + " with Permissions:" +
                (this.intentHandled != null ? this.intentHandled.toString() : null));

        // Returns true unless the permissions forbid content updates, and always true once the
        // note is loaded.
        return !intentHandled.noUpdateContent || isNoteLoaded();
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
                addAttachment2(uri, flags, dbUri, name, length);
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
            setupToolbar(toolbar);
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
}
