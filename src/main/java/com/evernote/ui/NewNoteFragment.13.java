package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.tracker.Tracker;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.AppComponents;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeTypes;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.velvitra.dbhelperwrapper.NoteSpaceHelper;

import app.contact.HexUtils;
import io.reactivex.disposables.Disposable;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;
import app.note.persist.DraftNote;
import app.note.persist.NoteDraft;
import notesource.IntentParser;
import notesource.NoteSource;
import reactive.Observer2;
import account3.NotebookRestrictions;
import predicate.ItemConsumer;
import result.ItemResult;
import tuples.Triplet;
import validation.ValidationResult;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.ComposerCallbacks, com.evernote.help.Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {
    // Static members
    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());

    protected ViewGroup contentContainer;
    protected Context appContext = Evernote.getAppContext();

    public Attachment selectedAttachment;

    protected boolean attachmentDuplicate;

    protected boolean isAwaitingReplace = false;

    protected NewNoteFragment<TextComposer>.AttachmentListener attachmentListener;

    protected boolean audioStopPending;

    protected boolean exitAfterSave;

    /**
     * WebView used to render the ENML note content
     */
    protected WebView webView;

    /**
     * Composer used to edit the note
     */
    public TextComposer composer;
    protected boolean isReadOnly;

    protected boolean postItLogoAttached = false;
    public NoteSource draftManager;

    protected Map<Integer, PostItSettingsActivity.PostItInfo> postItInfoMap;

    protected AsyncTask<Void, Void, String> decryptTask;

    protected RichTextComposerNative nativeComposer;

    protected int acquireCount;
    private boolean isAccountSwitching;
    private Intent pendingIntent2;
    private boolean awaitingStoragePermission;
    public long attachmentBaseSize;
    protected volatile boolean actionDeferred;
    protected volatile Address address;
    private TextView titleView;

    @com.evernote.android.state.State
    protected boolean mIsSingle;
    protected boolean canShowMenu;

    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected boolean canSave;
    protected HashSet<Integer> activeDialogIds = new HashSet<>();
    /**
     * This initializer runs while the base constructor is still running, so a subclass override of
     * getLayoutId2 runs before the subclass's own fields are set. The value is later used as the
     * options menu resource id.
     */
    public int layoutId = getLayoutId2();

    //that's where camera shot is being saved
    protected Uri resultUri = null;

    private DraftResource draftResource = null;
    //camera shot
    private Uri attachmentUri = null;

    protected long lastPicId = -1L;
    protected String notebookGuid = null;
    protected NotebookRestrictions notebookRestrictions = null;
    public NoteDraft draft = null;

    /**
     * Guards the attach checks made from background callbacks.
     */
    protected final Object lock = new Object();
    protected int requestCode = -1;
    @NonNull
    protected Position position = Position.EMPTY;
    @NonNull
    protected Address address2 = Address.EMPTY;

    protected boolean canEdit = false;
    protected boolean inkAttached = false;

    private int pendingCount = 0;
    private boolean homeClicked = false;
    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;
    private boolean hasPendingAttachment = false;

    /**
     * Resolves the notebook or space name of the note and shows it in the note header.
     */
    protected void setNotebookName2(final String guid, final Account2 account) {
        // The lookup uses the note's guid; the guid parameter is used only when the result has no
        // space name.
        NoteSpaceHelper.Companion.getNotebookOrSpaceInfo(getNoteGuid()).subscribe(new Observer2<Triplet<String, String, Integer>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Triplet<String, String, Integer> value) {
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
                    if (mIsSingle || noteHeaderView.isSharedNote() || noteHeaderView.isSharedNotebook()) {
                        noteHeaderView.refresh();
                        LOG.error("This note is from single note sharing, so setNotebookName() shouldn't be called.");
                        return;
                    }
                    String resolvedGuid = guid;
                    try {
                        if ("DEFAULT_GUID".equals(resolvedGuid)) {
                            mNotebookName1 = appContext.getString(2131887619);
                        } else if (isLinked) {
                            mNotebookName1 = account.notebooks().getNotebookName(resolvedGuid, true);
                        } else {
                            mNotebookName1 = account.notebooks().getNotebookName(resolvedGuid, false);
                            // A personal notebook that is not found falls back to the account's
                            // default notebook, and the note's notebook guid is rewritten. Public
                            // note Uris are excluded, so their name stays null.
                            if (mNotebookName1 == null) {
                                if (!PublicNoteUrl.matches(mIntent.getData())) {
                                    resolvedGuid = account.info().getDefaultNotebookGuid();
                                    mNotebookName1 = account.notebooks().getNotebookName(resolvedGuid, false);
                                    updateNotebookGuid(resolvedGuid);
                                }
                            }
                        }
                        if (mNotebookName1 == null) {
                            LOG.error("setNotebookName:notebook name is null" +
                                    " guid = " + resolvedGuid +
                                    " isLinked = " + isLinked);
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
                    String displayName = getNotebookDisplayName(account);
                    boolean isBusiness = account.notebooks().isBusinessNotebook(resolvedGuid);
                    if (isLinked) {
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
                        isBusinessNote = isBusiness;
                        updateTitleView();
                        notebookNameView.setText(notebookName);
                        NewNoteFragment.this.noteHeaderView.bind(account, notebookGuid, notebookName, notebookDisplayName, isLinked, role);
                        NewNoteFragment.this.noteHeaderView.refresh();
                    }
                } else {
                    // The space branch keeps the current notebookDisplayName and isBusinessNote.
                    notebookName = mNotebookName1;
                    LOG.debug("mNotebookName" + notebookName);
                    if (isAttachedToActivity()) {
                        updateTitleView();
                        notebookNameView.setText(notebookName);
                        NewNoteFragment.this.noteHeaderView.bind(account, notebookGuid, notebookName, notebookDisplayName, isLinked, role);
                        NewNoteFragment.this.noteHeaderView.refresh();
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

    protected ValidationResult validateNote2() {
        LOG.debug("validateNote() ");
        List<String> msgs = new ArrayList<>();
        ValidationResult.Status vs = ValidationResult.Status.VALID;

        if (!isForcedSave() && !hasUnsavedEdits2()) {
            LOG.debug("validateNote(): note has not changed");
            msgs.add(appContext.getString(2131888653));
            vs = ValidationResult.Status.ERROR_NOTE_NOT_CHANGED;
        }
        // The empty check runs after the unchanged check and replaces its status. An unchanged
        // empty note therefore reports ERROR_EMPTY_NOTE but carries both messages.
        if (isNoteEmpty()) {
            msgs.add(appContext.getString(2131888643));
            vs = ValidationResult.Status.ERROR_EMPTY_NOTE;
        }
        ValidationResult result = new ValidationResult(vs, msgs);
        LOG.debug("validation result: " + result);
        return result;
    }

    @Override
    protected void setReminderDate(Date date) {
        noteReminder.setDate(date);
        updateSaveTime();
        ToastUtils.show(2131889509, 1);
        if (mLoadedTutorialSteps.get(com.evernote.help.Tutorial.TutorialStepId.WAIT_FOR_TODO_ENTER) != null) {
            advanceTodoTutorial();
        } else {
            updateReminderView();
            updateActionBar();
        }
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
                        } else if (AppHelper.isPublicContentUri(result)) {
                            mimeType = MimeTypes.normalizeMimeType(appContext.getContentResolver()
                                    .getType(result));
                        }
                        if (mimeType != null && mimeType.contains("pdf")) {
                            openPdfAttachment(attachment);
                        } else {
                            Uri result_ = result;
                            // vCards are copied to a new unique file, and the copy's Uri is
                            // inserted instead of the source.
                            if (MimeTypes.isVCardMimeType(mimeType)) {
                                Uri copyUri = AppHelper.createUniqueFileUri(null,
                                        mimeType, true);
                                copyToFile(result, new File(copyUri.getPath()));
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
                        ToastUtils.show(2131888582, 1);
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
                                    isLinked, getNoteGuid2(), resourceHash);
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
            return 2131889982;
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
                getAccount().info(), resultUri, getTotalAttachmentSize() - usage, getUploadMode());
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
            return 2131888591;
        } else if (claimBytes == -1) {
            enforcePaywall(resultUri);
            return -1;
        } else if (claimBytes == -2) {
            return -1;
        } else {
            // image size check
            if (MimeTypes.isAnyImageMimeType(source.mime)) {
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

        new Thread(new AttachmentCreateTask(this, source, newAttachment, resource, uri, claimBytes, usage))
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
        composer.resetContent();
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
        composer.setRichText(enml, resources, draftManager.isCommonEditor(), this);
        onNoteChanged();
        return enml;
    }

    @Override
    public void finishActivity() {
        // The active account is switched to this note's account before home is opened. The
        // activity always finishes, whether or not home opens.
        if (shouldOpenHome()) {
            AccountManager2 accountManager = AppComponents.accountManager();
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
                2130772002, 2130772005);
    }

    @Override
    protected void initHeaderViews() {
        super.initHeaderViews();
        ViewGroup linkedNoteInfo = (ViewGroup) contentContainer.findViewById(R.id.linked_note_info);
        linkedNoteInfo.addView(noteHeaderView);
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
                cancelEditing();
            }
        }
    }

    protected ItemResult<Boolean> applyWithCurrentState(ItemConsumer<Boolean> action) {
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
            String name = titleEditText.getText().toString().trim();
            // An empty or blank title is shown as a formatted string containing the notebook name.
            if (TextUtils.isEmpty(name)) {
                name = String.format(appContext.getString(2131888528), notebookName);
            }
            titleView.setText(name);
        }
    }

    /**
     * The action runs first, and the result wraps the input argument, not anything the action
     * produced.
     */
    protected ItemResult<Boolean> applyAndWrap(ItemConsumer<Boolean> action, boolean arg) {
        action.accept(arg);

        return ItemResult.of(arg);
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

}
