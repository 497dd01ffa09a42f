package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.edam.HashUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.help.RectSpotlightView;
import com.evernote.help.SpotlightDialog;
import com.evernote.help.SpotlightView;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialOverlay;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.LooperHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils2;
import com.evernote.util.IntentUriUtil;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import app.db.SdCardManager;
import app.note.persist.NoteEditor;
import logging2.TagLogger;
import predicate.LazyValue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {
    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    protected static final LazyValue<Boolean> IS_LARGE_SCREEN = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            // This is evaluated once and cached. The smaller display side in dp is compared, so
            // 360x640 gives 360 and yields true.
            return Boolean.valueOf(Math.min(AppHelper.getDisplayHeightDp(), AppHelper.getDisplayWidthDp()) >= 336);
        }
    };
    protected ViewGroup contentContainer;
    public long baseByteCount;
    boolean dismissedTour;
    protected FormattingToolbarManager toolbarController;
    public TextComposer composer;
    protected boolean editorFocused;
    private String cachedTitle;
    protected boolean isReadOnly;
    protected boolean canShowMenu;
    protected String noteUrl;
    protected RichTextComposer.StringCallback composerListener;
    protected Runnable hintRunnable;
    private long lastEditTime;
    public long attachmentBaseSize;
    protected Runnable mOnDiscardAction;
    protected boolean businessNote;
    private boolean isAccountSwitching;
    private BroadcastReceiver broadcastReceiver;
    private boolean awaitingStoragePermission;
    private Intent attachmentIntent;
    protected AsyncTask<Void, Void, String> decryptTask;
    protected volatile boolean actionDeferred;
    private ProgressDialog progressDialog;
    private Intent pendingIntent2;
    protected int acquireCount;
    private int updateSequenceNum;
    protected WebView webView;
    protected Context appContext = Evernote.getAppContext();
    protected boolean isAwaitingReplace = false;
    protected Uri resultUri = null;
    private DraftResource draftResource = null;
    private Uri attachmentUri = null;
    protected ArrayList<String> attachmentPaths = null;
    protected ArrayList<String> tagNames = null;
    protected String lastSavedHtml = null;
    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    protected boolean canEdit = false;
    protected boolean exitPending = false;
    private int pendingCount = 0;
    Handler uiHandler = new Handler(LooperHelper.getLooper());
    private boolean hasMenu = false;
    protected HashSet<Integer> activeDialogIds = new HashSet<>();
    private Runnable monitorPhoneStateRunnable = new Runnable() {
        @Override
        public void run() {
            NewNoteFragment.this.monitorPhoneState();
        }
    };
    protected boolean isEditable = false;
    protected final NoteEditor actionBarHost = createDraftCallback();

    private Dialog showChecklistTutorialDialog() {
        SpotlightDialog spotlightDialog = new TutorialOverlay(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX));
        spotlightDialog.setPlacements(SpotlightDialog.Placement.nearBottomRight());
        View w = this.toolbarController.getCheckboxView();
        SpotlightView.Target rectTarget = new RectSpotlightView.RectTarget(this.mActivity, w, w.getId());
        rectTarget.setHighlightEnabled(true);
        spotlightDialog.attachSpotlight(rectTarget);
        // The dialog cannot be cancelled, so the step completes only through the listener. A
        // missing step is tolerated.
        spotlightDialog.setCancelable(false);
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).betterRemoveDialog(3424);
                // This hint is stored here for later use, not run immediately.
                NewNoteFragment.this.hintRunnable = new Runnable() {
                    @Override
                    public void run() {
                        NewNoteFragment newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.composer.setTodoHint(((EvernoteFragmentActivity) newNoteFragment2.mActivity).getString(R.string.enter_task_hint));
                    }
                };
            }
        });
        return spotlightDialog;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void setupEditorListeners() {
        registerServiceLevelReceiver();
        SdCardManager.registerMountReceiver(this.mActivity, this.sdCardReceiver);
        this.isAccountSwitching = true;
        registerStopAudioReceiver();
        this.headerTitle.addTextChangedListener(this.bodyTextWatcher);
        if (isScanListActive()) {
            this.headerTitle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (!NewNoteFragment.this.toolbarController.isHidden()) {
                        NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                        if (!newNoteFragment.editorFocused) {
                            newNoteFragment.editorFocused = true;
                            newNoteFragment.toolbarController.hideIfVisible();
                        }
                    }
                    // Returning false lets the title field still handle the touch normally.
                    return false;
                }
            });
        }
        this.headerTitle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean z) {
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).invalidateOptionsMenu();
                // Focus entering the title is reported to the composer as focus lost. When focus
                // leaves the title, the toolbar may reappear in scan-list mode.
                if (z) {
                    NewNoteFragment.this.composer.onFocusLost();
                } else {
                    NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                    newNoteFragment.editorFocused = false;
                    if (newNoteFragment.isScanListActive() && NewNoteFragment.this.toolbarController.isHidden()) {
                        NewNoteFragment<TextComposer> newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.toolbarController.applyVisibilityState(newNoteFragment2.composer instanceof RichTextComposerCe);
                    }
                }
                NewNoteFragment.this.refreshToolbar();
            }
        });
        // If either toolbar button is absent from the layout, findViewById yields null. The
        // exception is swallowed, and the second listener may then be left unset.
        try {
            this.contentContainer.findViewById(R.id.toolbar_bullet).setOnClickListener(this.toolbarClickListener);
            this.contentContainer.findViewById(R.id.toolbar_checkbox).setOnClickListener(this.toolbarClickListener);
        } catch (Exception unused) {
        }
    }

    private Dialog showCreateTodoListTutorialDialog() {
        SpotlightDialog spotlightDialog = new SpotlightDialog(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_TODO_LIST));
        spotlightDialog.setPlacements(SpotlightDialog.Placement.nearBottomRight());
        View w = this.toolbarController.getCheckboxView();
        // Scrolling comes first so the highlighted checkbox is on screen when the spotlight is
        // attached.
        this.toolbarController.scrollToCheckbox();
        SpotlightView.Target rectTarget = new RectSpotlightView.RectTarget(this.mActivity, w, w.getId());
        rectTarget.setHighlightEnabled(true);
        spotlightDialog.attachSpotlight(rectTarget);
        spotlightDialog.setCancelable(false);
        spotlightDialog.setCustomView(((EvernoteFragmentActivity) this.mActivity).getLayoutInflater().inflate(R.layout.tutorial_todo_list_create, this.contentContainer, false));
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_TODO_LIST);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                ((EvernoteFragmentActivity) NewNoteFragment.this.mActivity).betterRemoveDialog(3406);
            }
        });
        ((EvernoteFragmentActivity) this.mActivity).betterRemoveDialog(3405);
        return spotlightDialog;
    }

    private void handleSendIntent(Intent intent) {
        Bundle bundleExtra = intent.getExtras();
        // With no extras, nothing is read, and tagNames keeps its previous value.
        if (bundleExtra == null || bundleExtra.isEmpty()) {
            return;
        }
        this.tagNames = intent.getStringArrayListExtra("TAG_NAME_LIST");
        ArrayList<String> arrayList = this.tagNames;
        // A null tag list becomes empty, so later code can iterate it. A non-empty list is also
        // copied into attachmentPaths.
        if (arrayList == null) {
            this.tagNames = new ArrayList<>();
        } else if (!arrayList.isEmpty()) {
            this.attachmentPaths = new ArrayList<>(this.tagNames);
            isBusinessStack.setTagNames(this.tagNames, null);
        }
        // EXTRA_TITLE is preferred, with the subject as fallback. The source URL likewise falls
        // back to the intent's data string.
        this.lastSavedHtml = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(this.lastSavedHtml)) {
            this.lastSavedHtml = intent.getDataString();
        }
        LOG.info("Handle send intent mSourceUrl=" + this.lastSavedHtml);
        String string = bundleExtra.getString(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(string)) {
            string = bundleExtra.getString("android.intent.extra.SUBJECT");
        }
        if (!TextUtils.isEmpty(string)) {
            this.headerTitle.setText(string);
            updateSaveTime();
        }
        CharSequence charSequence = bundleExtra.getCharSequence("android.intent.extra.TEXT");
        if (charSequence != null && charSequence.length() > 0) {
            // Text that is a single web URL is inserted later as plain text. Any other text is
            // converted to ENML and replaces the body.
            if (Patterns.WEB_URL.matcher(charSequence).matches()) {
                this.composer.insertTextLater(charSequence.toString());
            } else {
                this.composer.setSimpleText(RichTextComposer.toEnml(charSequence));
            }
            // A short shared text is only used as the source when no URL came with the intent.
            // URI.create throws on illegal syntax, such as "hello world" with its space, and that
            // case is ignored. Relative strings such as a single word are accepted as they are.
            if (TextUtils.isEmpty(this.lastSavedHtml) && charSequence.length() <= 128) {
                try {
                    this.lastSavedHtml = URI.create(charSequence.toString()).toString();
                } catch (Exception unused) {
                }
            }
            updateSaveTime();
        }
    }

    private Dialog showCreateListForTomorrowDialog() {
        SpotlightDialog spotlightDialog = new SpotlightDialog(this.mActivity, this, this.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW));
        spotlightDialog.setPlacement(SpotlightDialog.Placement.dialogBottomRight());
        spotlightDialog.setTabletPlacement(SpotlightDialog.Placement.dialogCenter());
        spotlightDialog.setActionText(R.string.got_it);
        spotlightDialog.setCancelable(false);
        spotlightDialog.setListener(new SpotlightDialog.LoggingListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                newNoteFragment.dismissedTour = true;
                Tutorial.TutorialStep tutorialStep = newNoteFragment.mLoadedTutorialSteps.get(Tutorial.TutorialStepId.CREATE_LIST_FOR_TOMORROW);
                // The mask is turned on before the step completes and the dialog is removed.
                NewNoteFragment.this.setMaskVisibility(true);
                if (tutorialStep != null) {
                    tutorialStep.complete();
                }
                NewNoteFragment.this.betterRemoveDialog(3405);
            }
        });
        return spotlightDialog;
    }

    private void addAttachmentsFromIntent(Intent intent) {
        LOG.debug("add attachments from intent");
        // Clearing the pending intent keeps the same share from being attached twice.
        this.pendingIntent2 = null;
        final List<IntentUriUtil.SharedItem> shareUrisWithMimes = IntentUriUtil.getShareUrisWithMimes(intent);
        // Attachments are added in a posted runnable, so saveIfPending below runs before any of
        // them. Each item's quota check uses the same baseByteCount + attachmentBaseSize, which
        // does not grow within this loop.
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IntentUriUtil.SharedItem sharedItem : shareUrisWithMimes) {
                    NewNoteFragment<TextComposer> newNoteFragment = NewNoteFragment.this;
                    NewNoteFragment.this.addAttachmentFromUri(sharedItem.uri, 0, sharedItem.mimeType, FileUtils2.checkQuotaForUpload(newNoteFragment.appContext, newNoteFragment.getAccount().getInfo(), sharedItem.uri, NewNoteFragment.this.baseByteCount + NewNoteFragment.this.attachmentBaseSize, NewNoteFragment.this.isLinkedNotebook()));
                }
            }
        });
        saveIfPending();
    }

    private void attachFile() {
        // Without storage permission this call only requests it, and no chooser opens.
        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this.mActivity);
            this.hasMenu = false;
        } else {
            Intent createChooser = Intent.createChooser(getAttachFileIntent(), getResources().getString(R.string.attach_file));
            try {
                // A failure to start the chooser is logged and otherwise ignored.
                startActivityForResult(createChooser, 103);
            } catch (Exception e) {
                LOG.info("Exception: " + e.toString());
            }
        }
    }

    @StringRes
    private int attachFromIntent(boolean z, Intent intent) {
        // This stays -1 when no file could be resolved, which never counts as newer than the last
        // edit time.
        long lastModified = -1L;
        boolean hasResource;
        if (intent != null) {
            // The RESOURCE JSON takes precedence over EXTRA_STREAM, which takes precedence over
            // the intent data uri.
            if (intent.hasExtra("RESOURCE")) {
                String stringExtra = intent.getStringExtra("RESOURCE");
                if (stringExtra != null) {
                    try {
                        JSONObject jSONObject = new JSONObject(stringExtra);
                        // Only JSONException is caught below. The IllegalArgumentException for a
                        // missing URI propagates to the caller.
                        if ((this.draftResource = new DraftResource(jSONObject)).getUri() == null) {
                            throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is missing the URI.");
                        }
                        lastModified = FileUtils2.getLastModified(this.draftResource.getUri());
                        hasResource = true;
                    } catch (JSONException e) {
                        LOG.error("handleOnEditResource()::REQUEST_CODE_EDIT::failed to parse JSON", e);
                        hasResource = false;
                    }
                } else {
                    hasResource = false;
                }
            } else if (intent.hasExtra("android.intent.extra.STREAM")) {
                this.resultUri = resolveFileUri((Uri) intent.getParcelableExtra("android.intent.extra.STREAM"));
                lastModified = FileUtils2.getLastModified(this.resultUri);
                hasResource = true;
            } else if (intent.getData() == null) {
                hasResource = false;
            } else {
                this.resultUri = resolveFileUri(intent.getData());
                lastModified = FileUtils2.getLastModified(this.resultUri);
                hasResource = true;
            }
        } else {
            if (this.composer instanceof RichTextComposerCe) {
                if (this.attachmentUri != null) {
                    LOG.debug("handleOnEditResource()::intent null, check if resource is changed");
                    try {
                        final Attachment attachmentByUri = this.composer.getAttachmentByUri(this.attachmentUri);
                        final String hash = attachmentByUri.getHash();
                        String path = this.resultUri.getPath();
                        if (!PermissionManager.get().hasPermission(Permission.STORAGE)) {
                            LOG.debug("handleOnEditResource()::we don't have storage permission, let's check if we need permissions");
                            File file = new File(path);
                            boolean needsPermission = UriPermissionChecker.needsStoragePermission(this.mActivity, file);
                            if (!needsPermission) {
                                // Opening the file shows whether access is really denied.
                                LOG.debug("handleOnEditResource()::trying to open file...");
                                BufferedInputStream bufferedInputStream = null;
                                try {
                                    bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                                    LOG.debug("handleOnEditResource()::file opened successfully!");
                                } catch (Exception e) {
                                    LOG.warn("handleOnEditResource()::error opening file with error:" + e.toString());
                                    // Permission is needed only when the file exists but opening
                                    // it failed with FileNotFoundException. A file that is simply
                                    // absent does not trigger a permission request.
                                    needsPermission = file.exists() && e instanceof FileNotFoundException;
                                } finally {
                                    if (bufferedInputStream != null) {
                                        try {
                                            bufferedInputStream.close();
                                        } catch (IOException e2) {
                                            LOG.error("handleOnEditResource()::bis.close()::error" + e2.toString(), e2);
                                        }
                                    }
                                }
                            }
                            LOG.debug("handleOnEditResource()::needs permission:" + needsPermission);
                            if (needsPermission) {
                                // The pending state is kept so the check can resume once storage
                                // permission is granted. Returning -1 means the caller shows no
                                // toast.
                                this.awaitingStoragePermission = true;
                                this.attachmentIntent = intent;
                                PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, this.mActivity);
                                return -1;
                            }
                        }
                        // The MD5 is computed off the calling path. In the callback, the hash
                        // result is passed as both z and isResourceNew with a -1L time, so only a
                        // hash difference can raise the prompt.
                        FileUtils2.getFileMd5Async(path).A(bj.a.c()).s(ri.a.c()).x(new ti.g_2<byte[]>() {
                            @Override
                            public void accept(byte[] bArr) throws Exception {
                                String fileHash = HashUtil.toHex(bArr);
                                TagLogger tagLogger = NewNoteFragment.LOG;
                                tagLogger.debug("handleOnEditResource()::hashes:" + attachmentByUri.getHash() + " / " + fileHash);
                                boolean changed;
                                if (!TextUtils.equals(hash, fileHash)) {
                                    changed = true;
                                    tagLogger.debug("handleOnEditResource()::intent null, resource changed");
                                } else {
                                    tagLogger.debug("handleOnEditResource()::intent null, resource NOT changed");
                                    changed = false;
                                }
                                int promptResourceChange = NewNoteFragment.this.promptResourceChange(changed, -1L, changed);
                                if (promptResourceChange != -1) {
                                    ToastUtils.show(promptResourceChange, 0);
                                }
                            }
                        }, new ti.g_2<Throwable>() {
                            @Override
                            public void accept(Throwable th) throws Exception {
                                NewNoteFragment.LOG.error("handleOnEditResource()::error encountered:", th);
                            }
                        });
                        // The outcome is reported from the async callbacks, so the caller gets -1
                        // and shows nothing now.
                        return -1;
                    } catch (Exception e) {
                        LOG.error("handleOnEditResource()::exception encountered", e);
                    }
                } else {
                    LOG.debug("handleOnEditResource()::intent null, but mSourceUri also null");
                }
            }
            // With no resource found, promptResourceChange clears the replace state and returns
            // the untouched message.
            hasResource = false;
        }
        return promptResourceChange(z, lastModified, hasResource);
    }

    public static void updateLaunchTime(Context context) {
        long currentTimeMillis = System.currentTimeMillis();
        // apply() writes the preference asynchronously, so an immediate read elsewhere may still
        // see the old value.
        PreferenceStore.getPreferences(context).edit().putLong("last_edit_time", currentTimeMillis).apply();
        LOG.debug("Updated launch time: " + currentTimeMillis);
    }

    /**
     * 提示资源更改
     *
     * @param z             是否更改
     * @param lastEditTime  上次编辑时间
     * @param isResourceNew 是否有资源
     */
    private int promptResourceChange(boolean z, long lastEditTime, boolean isResourceNew) {
        int resourceChangedToastMsg;
        // A prompt is shown only for a resource that exists and has either changed (z) or been
        // modified after the last edit time. For example, lastEditTime 5000 against a stored 4000
        // prompts, but 3000 does not. A -1L time never wins, so then only z decides. The return is
        // -1 when the dialog is shown, or a string resource id the caller can toast.
        if (isResourceNew && (z || lastEditTime > this.lastEditTime)) {
            // 若资源被更改, 则弹窗提示
            if (this.isAwaitingReplace) {
                // If a replace prompt is already pending, it is removed before being shown again.
                betterRemoveDialog(3404);
            }
            betterShowDialog(3404);

            // 打开 - 等待资源更改标志
            this.isAwaitingReplace = true;
            resourceChangedToastMsg = -1;
        } else {
            // On the no-change path all pending replace state is cleared, so a later null-intent
            // return does not act on a stale uri, draft or permission request.
            this.resultUri = null;
            this.draftResource = null;
            this.awaitingStoragePermission = false;
            this.attachmentIntent = null;
            // 资源未被更改, 则描述 - [没有任何改变]
            resourceChangedToastMsg = R.string.resource_untouched;
        }
        return resourceChangedToastMsg;
    }

    private void showBusyItem(MenuItem menuItem) {
        if (!IS_LARGE_SCREEN.get().booleanValue()) {
            // 0 is SHOW_AS_ACTION_NEVER and 2 is SHOW_AS_ACTION_ALWAYS. Ids of items pushed into
            // the overflow are recorded in activeDialogIds and removed when shown again.
            menuItem.setShowAsAction(0);
            this.activeDialogIds.add(Integer.valueOf(menuItem.getItemId()));
        } else if ((this.isBusinessNotebook != null && this.isBusinessNotebook.isShowing() && !ScreenUtil.isTablet2()) || this.actionDeferred) {
            menuItem.setShowAsAction(0);
            this.activeDialogIds.add(Integer.valueOf(menuItem.getItemId()));
        } else {
            menuItem.setShowAsAction(2);
            this.activeDialogIds.remove(Integer.valueOf(menuItem.getItemId()));
        }
    }

    private boolean isScannableViewIntent() {
        // Both the action string and the enabled flag must match.
        return "com.obnevio.scannable.action.VIEW_NOTE".equals(getManipulateIntent2().getAction()) && ServiceLocator.visibility().isEnabled();
    }

    private void runWhenAllowed(int i, Runnable runnable) {
        // While actions are deferred and the request is not one to handle, the runnable waits as
        // the discard action behind a dialog. Otherwise it runs at once, after canEdit is set for
        // this request.
        if (this.actionDeferred && !shouldHandleResult(i)) {
            this.mOnDiscardAction = runnable;
            betterShowDialog(3388);
        } else {
            this.canEdit = isActivityResultRequest(i);
            runnable.run();
        }
    }

    private String resolveScreenTitle() {
        // The title is cached in mScreenTitle. A failed lookup is only logged, and the untitled
        // string is the fallback, so the result is never null.
        if (this.mScreenTitle == null) {
            try {
                setScreenTitle(getAccount().noteTitles().getTitle(getNoteGuid2(), isLinked));
            } catch (Throwable th) {
                LOG.error(th, th);
            }
            if (this.mScreenTitle == null) {
                setScreenTitle(((EvernoteFragmentActivity) this.mActivity).getResources().getString(R.string.untitled_note));
            }
        }
        return this.mScreenTitle;
    }

    @NonNull
    private Intent getAttachFileIntent() {
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        // Several files may come back from one pick. OPENABLE limits the choice to content that
        // can be opened as a stream.
        intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        return intent;
    }

    private void updateSmartNotebookSettings() {
        SmartNotebookSettingsActivity.SmartTagList.load(((EvernoteFragmentActivity) this.mActivity).getAccount()).execute();
    }
}
