package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.UpsellDialogActivity;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.ComposerTitleHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.FormattingToolbarManager;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.gallery.GalleryActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BackgroundLooper;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.MimeTypes;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.library.ocr.bean.OcrImage;
import account3.NotebookRestrictions;
import account3.ServiceLevel;
import app.note.persist.MetaInfo;
import app.note.persist.NoteDraft;
import flags.PermissionFlags;
import logging2.TagLogger;
import notesource.IntentParser;
import notesource.NoteSource;
import tasks.AttachmentTask;
import share.roles.MemberRole;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.CompletionCallback, Tutorial.TutorialHost, FormattingToolbarManager.ToolbarHost, ViewTreeObserver.OnGlobalLayoutListener {

    public static class EditorMetaSettings {
        public String hint;
        public int notebookIndex;
        public boolean flag;
    }

    protected static final TagLogger LOG = TagLogger.forTag(NewNoteFragment.class.getSimpleName());
    /**
     * A title is 1 to 255 characters. The first and last may be neither control characters nor any
     * Unicode separator. Up to 253 characters between them may include spaces but no control, line
     * or paragraph separators. For example "a" and "My note" match, " note" does not.
     */
    protected static final Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    protected Context appContext = Evernote.getAppContext();
    private DraftResource draftResource = null;
    private Uri attachmentUri = null;
    protected long lastPicId = -1L, lastPicDateTaken;
    protected boolean firstReminderPending;
    protected ArrayList<String> tagNames = null;
    protected String notebookGuid = null;
    protected String lastSavedHtml = null;
    protected NotebookRestrictions notebookRestrictions = null;
    protected boolean isDeletePending = false;
    /**
     * Volatile so a location written on one thread is seen by readers on another.
     */
    protected volatile Location currentLocation;
    protected final Object lock = new Object();
    private boolean hasPendingEdits;
    private final NewNoteFragment<TextComposer>.JSEditBlock jsEditBlock = new JSEditBlock();
    private long lastEditTime;
    protected Runnable hintRunnable;

    @NonNull
    protected com.evernote.location.Position position = com.evernote.location.Position.EMPTY;
    protected RichTextComposer.StringCallback composerListener;
    public NoteSource draftManager;
    public TextComposer composer;
    protected boolean isSaving = false;
    private ConcurrentHashMap<String, OcrImage> ocrImages = new ConcurrentHashMap<>();
    public long baseByteCount;
    protected boolean isEditable = false;
    /**
     * Each latch starts at a count of 1, so it opens once. initLatch2 is counted down when the
     * rich text is in place.
     */
    protected CountDownLatch initLatch = new CountDownLatch(1);
    protected CountDownLatch initLatch2 = new CountDownLatch(1);
    protected boolean isEditInProgress = false;
    Dialog currentDialog = null;
    private ServiceLevel editorMode = ServiceLevel.BASIC;
    private int displayMode;
    // Runs off the main thread so that waiting for the note to load does not block the UI.
    Handler uiHandler = new Handler(BackgroundLooper.get());
    protected boolean addressPending = false;
    protected ComposerTitleHelper attachmentHelper = null;
    private boolean hasMenu = false;
    EvernoteAsyncTask<Uri, Void, Uri> uriTask = null;
    public final Object saveLock = new Object();
    protected FormattingToolbarManager toolbarController;
    protected int cursorPosition;
    private int postItCount = 0;
    private boolean postItLogoAttached = false;
    private BroadcastReceiver broadcastReceiver;
    protected int acquireCount;
    private boolean editorDirty;
    private ProgressDialog progressDialog;
    protected boolean isReadOnly;
    protected long elapsedTime;
    protected boolean comingFromSavedState;
    private boolean delayedCheckPending;
    protected Menu optionsMenu;

    private interface ResultCallback {
        void onResult(boolean found);
    }

    /**
     * The receiver is registered only when an activity is attached.
     */
    private void registerServiceLevelReceiver() {
        if (mActivity != null) {
            IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED");
            this.broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    NewNoteFragment.this.onServiceLevelChanged();
                }
            };
            ((EvernoteFragmentActivity) this.mActivity).registerReceiver(this.broadcastReceiver, filter);
        }
    }

    @Override
    public void onHostRefresh() {
        exitEditor();
    }

    /**
     * The wait blocks uiHandler's background looper, so the progress dialog and result toast are
     * posted back through mHandler. When getRequestCode returns -1, the dialog is only hidden and
     * no toast is shown.
     */
    protected void replaceAttachmentWhenReady() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + initLatch.getCount() + '/' + initLatch2.getCount());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDialog2(3386);
                        }
                    });
                    awaitInitialization();
                    LOG.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + initLatch.getCount() + '/' + initLatch2.getCount());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int resId = getRequestCode();
                            hideProgressDialog();
                            if (resId != -1) {
                                ToastUtils.show(resId, 0);
                            }
                        }
                    });
                } catch (Exception e2) {
                    LOG.error("handleReplaceAttachmentResultWhenReady(): error:", e2);
                    ToastUtils.show(2131890265, 1);
                }
            }
        });
    }

    /**
     * The check icon shows only while the note is ready to save and not yet saved.
     */
    public MaterialMenuDrawable.IconState getNavigationIcon() {
        return isReadyToSave2() && !toolbarUpdater.isSaved() ? MaterialMenuDrawable.IconState.CHECK : MaterialMenuDrawable.IconState.ARROW;
    }

    protected AttachmentTask buildAttachmentTask(final Attachment attachment) {
        return attachFile3(attachment, null, new String[]{""});
    }

    /**
     * A null draft is ignored.
     */
    protected void endSession(NoteDraft draft) {
        if (draft != null) {
            draft.release2();
        }
    }

    /**
     * Returns without showing anything when detached or the activity is finishing. An existing
     * dialog is hidden before the new one is built.
     */
    public void showProgressDialog2(final int id) {
        LOG.debug("showProgressDialog(): id:" + id + ' ' + SystemUtils.getStackTraceString(5));
        synchronized (lock) {
            if (!isAttachedToActivity() || ((EvernoteFragmentActivity) mActivity).isFinishing()) {
                return;
            }
        }
        LOG.debug("showProgressDialog(): activity is attached");
        hideProgressDialog();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The activity is read again here, since it may have gone between the check above
                // and this runnable.
                final BetterFragmentActivity mActivity = NewNoteFragment.this.mActivity;
                if (mActivity != null && !((EvernoteFragmentActivity) mActivity).isExited()) {
                    activeDialog = createProgressDialog(id);
                    activeDialog.show();
                }
            }
        });
    }

    /**
     * Releases anyone waiting on initLatch2 once the rich text is set. The composer view is made
     * visible 10 ms later, and only for editable notes.
     */
    @Override
    public void onComplete2() {
        LOG.debug("setRichTextSuccess() --- callback received. countDown rich text");
        markNoteLoaded();
        initLatch2.countDown();
        if (this.isEditable) {
            getComposerView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getComposerView().setVisibility(View.VISIBLE);
                    if (isScanListActive() && !hasContentChanged()) {
                        toolbarController.applyVisibilityState(true);
                    }
                    hideProgressDialog();
                }
            }, 10L);
        }
        if (this.isEditInProgress) {
            updateSaveTime();
        }
        Tracker.trackEvent("internal_android_show", getGAName(), "/editNormal", 0L);
        // A pending delete is handled once: the dialog is removed, the flag is cleared and the
        // view is refreshed.
        if (this.isDeletePending) {
            betterRemoveDialog(3379);
            this.isDeletePending = false;
            ToastUtils.showLong(2131888677);
            refreshNoteView();
        }
        // The quota choice screen opens only when the state mask passes hasBit8, the test allows
        // it and the network is reachable. Its result returns with request code 6666.
        if (PermissionFlags.hasBit8(this.cursorPosition) && QuotaChoiceScreenTest.showChoiceScreen() && !AppHelper.isNetworkUnreachable(this.mActivity)) {
            startActivityForResult(GnomeWebViewActivity.createQuotaIntent(this.mActivity, getAccount(), this.linked), 6666);
        }
        checkForUpsellResource(new ResultCallback() {
            @Override
            public void onResult(boolean found) {
                if (found) {
                    Tracker.trackTestEvent("split_test", "DRDNOTE_26009_DocSearchViewMsg", "saw_file");
                }
            }
        });
    }

    @Override
    protected void onNotesHelperCreationFailed() {
        LOG.error("Unable to create notes helper");
        showMessageResource(2131888656);
    }

    protected void beginEditing() {
        initLockedNote();
    }

    /**
     * The banner is reset before being filled in. Passing false hides it instead.
     */
    protected void updateTopBanner2(boolean shown) {
        TopStaticBannerView topBanner = getTopBanner(shown);
        if (topBanner != null) {
            if (shown) {
                topBanner.reset();
                topBanner.setBackgroundColor(((EvernoteFragmentActivity) this.mActivity).getResources().getColor(2131100429));
                topBanner.setMessage(2131887122);
                topBanner.setTextColor(((EvernoteFragmentActivity) this.mActivity).getResources().getColor(2131100430));
                topBanner.setIconVisible(true);
                topBanner.setNormalButton(2131888347, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewNoteFragment newNoteFragment = NewNoteFragment.this;
                        newNoteFragment.startActivity(WebActivity.createPlainIntent(newNoteFragment.mActivity, SyncService.getHelpUrl()));
                    }
                });
                return;
            }
            topBanner.setHidden(true);
        }
    }

    /**
     * Attachments are keyed by content hash, so two resources with the same content keep only the
     * later one, and a warning is logged. An empty list yields an empty map.
     */
    public Map<String, Attachment> buildAttachmentMap2(List<DraftResource> draftResources) throws IOException {
        Map<String, Attachment> map = new HashMap<>();
        for (DraftResource resource : draftResources) {
            LOG.info("buildAttachmentMap()::uri=" + resource.getUri());
            Resource attachment = new Attachment(appContext, 0, null, resource);
            if (map.put(attachment.getHashHex(), (Attachment) attachment) != null) {
                LOG.warn("Duplicate attachment " + resource.getUri());
            }
        }
        return map;
    }

    /**
     * The post-it count drops only for attachments whose appData holds "postit". Any exception is
     * logged at debug level and swallowed, so steps already done stay applied.
     */
    protected void removeAttachment(Attachment attachment) {
        try {
            Bundle appData = attachment.appData;
            if (appData != null && appData.containsKey("postit")) {
                this.postItCount--;
            }
            minusNoteAttachmentSize2(attachment.mime, attachment.length);
            this.composer.updateAttachment(attachment);
            updateSaveTime();
        } catch (Exception e2) {
            LOG.debug("Failed to remove attachment", e2);
        }
    }

    /**
     * Synchronized, and skipped while an upsell dialog is already showing. The search upsell is
     * tried first when an upsell resource exists; the quota upsell runs only if that one was not
     * shown.
     */
    protected synchronized void showUpsellDialog(String caller) {
        LOG.debug("showUpsellDialog - called by " + caller);
        if (UpsellDialogActivity.isShowingDialog()) {
            LOG.debug("showUpsellDialog - isShowingDialog() returned true; aborting");
            return;
        }
        checkForUpsellResource(new ResultCallback() {
            @Override
            public void onResult(boolean found) {
                boolean shown = false;
                if (found) {
                    shown = UpsellDialogActivity.showSearchUpsellDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.IN_NOTE);
                    if (shown) {
                        LOG.debug("showUpsellDialog - SearchUpsellDialog was shown; returning now");
                    } else {
                        LOG.debug("showUpsellDialog - SearchUpsellDialog was NOT shown; continuing");
                    }
                }
                if (!shown) {
                    boolean shown1 = UpsellDialogActivity.showQuotaUpsellDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.IN_NOTE);
                    LOG.debug("showUpsellDialog - has attachment, QuotaUpsellDialog shown = " + shown1);
                }
            }
        });
    }

    /**
     * Same-state notifications are ignored. Any state other than HIDDEN closes the composer's
     * editor. The comment menu item is refreshed only on moves into or out of HIDDEN.
     */
    @Override
    public void onStateChanged(FormattingToolbarManager.ToolbarState old, FormattingToolbarManager.ToolbarState newState) {
        if (old == newState) {
            return;
        }
        if (newState != FormattingToolbarManager.ToolbarState.HIDDEN) {
            this.composer.onEditorClosed();
        }
        if (newState == FormattingToolbarManager.ToolbarState.HIDDEN || old == FormattingToolbarManager.ToolbarState.HIDDEN) {
            Menu menu = optionsMenu;
            MenuItem item = menu == null ? null : menu.findItem(2131363031);
            if (item != null) {
                showCommentItem(item);
            }
        }
    }

    /**
     * The dialog cannot be cancelled. With pendingLoad empty it offers edit anyway and save;
     * otherwise it offers only a save button. Save errors are logged, not rethrown.
     */
    protected Dialog createLockEditingDialog() {
        LOG.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        AlertDialog.Builder builder = new AlertDialog.Builder(this.mActivity).setTitle(2131888641).setMessage(2131887741).setCancelable(false);
        if (TextUtils.isEmpty(this.pendingLoad)) {
            builder.setNegativeButton(2131887740, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.trackEvent("note", "note_action", "edit_anyway", 0L);
                    NewNoteFragment.this.betterRemoveDialog(3378);
                    NewNoteFragment.this.onNoteFailed();
                    NewNoteFragment newNoteFragment = NewNoteFragment.this;
                    // After a restore from saved state, edit anyway does not call initLockedNote.
                    if (!newNoteFragment.comingFromSavedState) {
                        newNoteFragment.initLockedNote();
                    }
                }
            }).setPositiveButton(2131887191, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        NewNoteFragment.this.saveDraft();
                    } catch (Throwable th) {
                        LOG.error(th, th);
                    }
                }
            });
        } else {
            builder.setPositiveButton(2131889749, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        NewNoteFragment.this.saveDraft();
                    } catch (Throwable th) {
                        LOG.error(th, th);
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * Returns a byte sum: the attachment base size plus baseByteCount.
     */
    public long getElapsedTime() {
        return getAttachmentBaseSize() + baseByteCount;
    }

    public void showWechatShareGuide() {
        View v = null;
        try {
            if (getView() != null) {
                v = getView().findViewById(2131363637);
            }
        } catch (Exception e2) {
            LOG.error(e2);
        }
        // The guide shows only when the view is visible, and the preference is written only after
        // it shows.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            dq.b_2.m_2 builder = new dq.b_2.m_2(getHostActivity())
                    .f(2131100265)
                    .n(com.evernote.android.multishotcamera.R.color.white)
                    .o(2131165901)
                    .m(getString(2131889949))
                    .d(new FastOutSlowInInterpolator())
                    .i(2131165902);
            builder.t(v);
            builder.x();
            PreferenceStore.getPreferences(Evernote.getAppContext()).edit().putBoolean("wechat_share_guide_showed", true).apply();
        }
    }

    /**
     * The length doubles as a status code: 0 shows a toast, -1 runs the paywall for the uri, and
     * -2 rejects silently. All three, and a null uri, return false.
     */
    protected boolean canAttachFile2(@Nullable final Uri uri, @Nullable String mimeType, long length) {
        if (uri == null) {
            return false;
        }
        if (length == 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showLong(2131888590);
                }
            });
            return false;
        } else if (length == -1) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    enforcePaywall(uri);
                }
            });
            return false;
        } else if (length == -2) {
            return false;
        } else {
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = MimeTypes.resolveUriMimeType(uri, this.appContext);
            }
            // Non-image types pass at any other length. Only images are checked against the size
            // limit, and an oversize image shows dialog 3416 instead.
            if (!MimeTypes.isAnyImageMimeType(mimeType) || isWithinSizeLimit(length)) {
                LOG.info("canAttachFile()::true for mimeType=" + mimeType + " of size " + length);
                return true;
            }
            betterShowDialog(3416);
            return false;
        }
    }

    public EditorMetaSettings validateTitle() {
        EditorMetaSettings meta = new EditorMetaSettings();
        // Each whitespace character becomes one space after trimming, so "My\tnew\nnote" becomes
        // "My new note". Runs are not collapsed, so "a\n\nb" gives "a  b".
        meta.hint = this.headerTitle.getText().toString().trim().replaceAll("\\s", " ").trim();
        // An empty or non-matching title is replaced. With addressPending false it becomes a fixed
        // default string, with notebookIndex 0 and flag set; otherwise a title is generated from
        // the body.
        if (TextUtils.isEmpty(meta.hint) || !titlePattern.matcher(meta.hint).matches()) {
            if (!this.addressPending) {
                meta.hint = this.appContext.getString(2131890291);
                meta.notebookIndex = 0;
                meta.flag = true;
            } else {
                if (this.isEditable) {
                    this.attachmentHelper.useBodyAsTitle = this.composer.isRichTextReady();
                    this.attachmentHelper.bodyText = this.composer.getRichText();
                }
                this.attachmentHelper.generateAutoTitle2(this.appContext, true, meta);
                Tracker.trackEvent("internal_android_click", "NewNoteFragment", "AutoTitleAccepted", 1L);
            }
        }
        return meta;
    }

    /**
     * Resource groups go through removeAttachment so the post-it count and note size are adjusted
     * too. Other groups are removed from the composer directly.
     */
    protected void removeRichViewGroup2(RichViewGroup richViewGroup) {
        try {
            if (richViewGroup instanceof ResourceViewGroup) {
                removeAttachment(((ResourceViewGroup) richViewGroup).getAttachment());
            } else {
                this.composer.removeRvg(richViewGroup);
            }
            updateSaveTime();
        } catch (Exception e2) {
            LOG.debug("Failed to remove richViewGroup", e2);
        }
    }

    @Override
    protected boolean isReadOnlyMode() {
        return !isSaveEnabled() || hasContentChanged();
    }

    public Uri buildNoteLink() {
        return ScannableUris.getNotesUri(isBusiness(), this.linked).buildUpon().appendEncodedPath(getNoteGuid2()).build();
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Runs under saveLock so a save cannot interleave with setup. For title, tags and location,
     * the intent's value wins and the stored metadata is used only when the intent gives none.
     */
    protected void startEditing2(@NonNull IntentParser intentParser, Map<String, Attachment> attachmentMap) {
        synchronized (this.saveLock) {
            MetaInfo metaInfo = this.draftManager.getNoteMetadata();
            this.isEditable = this.draftManager.isCommonEditor();
            LOG.debug("startEditing(): mbIsSimpleRichText:" + this.isEditable);
            this.isEditInProgress = intentParser.hasNoteTarget();
            setSourceUrl(intentParser.getNotebookGuid());
            // Falls back to the metadata notebook only when notebookGuid is still null after the
            // intent's value was applied.
            if (notebookGuid == null) {
                setSourceUrl(metaInfo.getNotebookGuid());
            }
            startSyncForAccount(this.notebookGuid);
            String newNoteTitleString = intentParser.getTitle();
            this.headerTitle.setTextWithoutTriggeringTextChangedListeners(newNoteTitleString != null ? newNoteTitleString : metaInfo.getTitle());
            this.linkedNbGuid = metaInfo.getReminder();
            refreshHeaderViews();
            // cursorPosition holds the note state mask from the metadata, which onComplete2 later
            // tests with hasBit8.
            this.cursorPosition = metaInfo.getNoteStateMask();
            this.tagNames = intentParser.getTags();
            if (tagNames == null) {
                this.tagNames = this.draftManager.getTags();
            }
            this.lastSavedHtml = metaInfo.getSourceUrl();
            Position newPosition = intentParser.getLocation();
            if (newPosition.isValid()) {
                this.position = newPosition;
                // A valid location from the intent also sets isReadOnly.
                this.isReadOnly = true;
            } else {
                this.position = metaInfo.getPosition();
            }
            if (this.isEditable) {
                startSimpleRichTextEditing2(intentParser, attachmentMap);
            } else {
                startWebViewStyleEditing2(false);
            }
            exitEditor();
        }
    }

    @Override
    protected void openNotebookPicker() {
        Intent intent = new Intent(this.mActivity, NotebookPickerActivity.class);
        // The notebook in scrollPosition is preselected when it is non-empty; otherwise
        // notebookGuid is.
        intent.putExtra("EXTRA_SELECTED_NB_GUID", TextUtils.isEmpty(this.scrollPosition) ? this.notebookGuid : this.scrollPosition);
        intent.putExtra("EXTRA_NOTE_GUID", getNoteGuid2());
        intent.putExtra("EXTRA_SHOW_CO_SPACE", true);
        // Only members whose role is neither none nor owner are limited to co-spaces.
        intent.putExtra("EXTRA_SHOW_CO_SPACE_ONLY", getSpaceRole() != MemberRole.ROLE_NONE.getRole() && getSpaceRole() != MemberRole.OWNER.getRole());
        intent.putExtra("EXTRA_CURRENT_CO_SPACE_ID", this.pendingLoad);
        // Space selection is turned off when pendingLoad holds no co-space id.
        if (TextUtils.isEmpty(this.pendingLoad)) {
            intent.putExtra("EXTRA_SPACE_DISABLE", true);
        } else {
            intent.putExtra("EXTRA_SPACE_DISABLE", false);
        }
        NotebookRestrictions restrictions = this.notebookRestrictions;
        if (restrictions != null) {
            intent.putExtra("EXTRA_SELECTED_NB_RESTRICTIONS", NoteRestrictionUtils.toFlags(restrictions));
        }
        intent.putExtra("EXTRA_NOTES_MOVE_COUNT", 1);
        startActivityForResult(intent, 3);
    }

    public final boolean isReadOnlyView() {
        return !hasContentChanged() && !isAccountMismatch();
    }

    // Schedules the lock check right away or after 50 seconds.
    protected void acquireSyvoTro(boolean sync) {
        this.delayedCheckPending = true;
        // Removing the queued check first keeps only one pending, so each call restarts the 50
        // second delay.
        this.mHandler.removeCallbacks(this.lockCheckRunnable);
        this.mHandler.postDelayed(this.lockCheckRunnable, sync ? 0L : 50000L);
    }

    /**
     * Business accounts get a toast and no gallery. The gallery opens as not editable, with the
     * notebook passed only for linked notes.
     */
    public void openGallery(Uri uri, int initialPosition) {
        if (isBusiness()) {
            ToastUtils.show(2131888078, 1);
            return;
        }
        Intent intent = new Intent(this.mActivity, GalleryActivity.class);
        intent.putExtra("GUID", getNoteGuid2());
        intent.putExtra("EXTRA_NOTE_TITLE", mScreenTitle);
        intent.putExtra("EXTRA_IMAGE_POSITION", initialPosition);
        intent.putExtra("EXTRA_NOTE_NOT_EDITABLE", true);
        if (this.linked) {
            intent.putExtra("LINKED_NB", this.notebookGuid);
        }
        if (uri != null) {
            try {
                intent.putExtra("EXTRA_START_URI", uri);
            } catch (Exception e2) {
                LOG.error("Exception while parsing image Uri", e2);
            }
        }
        startActivity(intent);
    }
}
