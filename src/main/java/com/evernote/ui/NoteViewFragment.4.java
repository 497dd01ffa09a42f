package com.evernote.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.WorkerThread;
import com.evernote.PreferenceStore;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.Permissions;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SkittleSwipeTracker;
import com.evernote.util.MimeResolver;
import com.evernote.util.ToastUtils;
import app.notes.NoteLinkUtils;
import app.notes.nav.CeNavigation;
import app.syvotro.SyvoTroManager;
import logging2.TagLogger;
import alnemex.ContentClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import account3.NoteRestrictions;
import account3.NotebookRestrictions;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected View contentView;

    protected ViewGroup buttonRow;

    protected ViewGroup contentContainer;

    private ContentClass noteSource = ContentClass.NONE;

    private ViewGroup mainContainer;

    protected EvernoteWebView webView;

    protected final PageLoadState pageLoadState = new PageLoadState();

    private final JSMediaClickListener mediaClickListener;

    protected final JSCheckBoxBlockInterface checkBoxInterface;

    private final JSNoteDecryptor noteDecryptor;

    AsyncTask<Void, Void, String> fetchTask;

    AsyncTask<Void, Void, String> highlightTask;

    protected boolean canSyncNote;

    protected boolean isPrivateNote;

    protected boolean noteOverride;

    protected boolean checkBoxEnabled;

    protected boolean hasLoadError;

    private boolean fullScreen;
    private boolean fullScreenOnly;

    protected boolean fitToScreen;
    protected boolean fitToScreenPossible;
    protected String contentUrl;

    protected boolean actionEnabled;

    private AudioController audioPlayer;
    private BroadcastReceiver screenOffReceiver;

    private List<String> highlightableImages;

    protected volatile boolean infoLoading;

    protected JSKeywordSearchInfo keywordSearchInfo;

    protected ResourceInfo attachmentInfo;

    protected View bizCardView;

    protected ViewGroup bizCardContainer;

    protected Uri sourceUri;

    protected boolean noteLoaded;

    private MessageInviteInfo inviteInfo;

    protected boolean noteListOption;

    private SkittleSwipeTracker scrollHelper;

    protected boolean needsRefresh2;

    AsyncTask<Uri, Void, LoadResult> downloadTask;
    protected FrameLayout contentFrame;
    AsyncTask<Uri, Void, Uri> loadWebTask;
    AsyncTask<Void, Void, Void> backgroundTask;

    protected boolean noteListOptionLoaded;

    protected long noteSize;

    protected String moveNoteGuid;

    protected String moveNotebookGuid;

    protected String moveTitle;

    protected boolean checkNoteSize;

    protected String clickedUrl;

    private boolean contentDirty;

    protected volatile boolean animating;

    private final SyvoTroManager.LockCallback lockListener;

    protected TextView titleView;

    private String fallbackNoteGuid;

    /**
     * 加载同步的笔记本中的笔记的  笔记信息
     */
    protected void loadNote() {
        setProgressBarVisibility(true);
        noteLoaded = false;
        actionEnabled = false;
        refreshToolbar();
        if (this.backgroundTask != null) {
            this.backgroundTask.cancel(true);
        }
        // The old page is blanked only when different content was loaded. The same note keeps its
        // rendered page so loadWebView3 can reuse it.
        if (this.webView != null && !this.pageLoadState.isSameContentLoaded2(false)) {
            this.webView.clearView();
            this.webView.loadUrl("about:blank");
        }
        resetLoadState();
        this.backgroundTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                NoteViewFragment.this.setProgressBarVisibility(false);
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (isCancelled()) {
                    return null;
                }
                onLoadNoteStarted();
                try {
                    if (linked && !linkedNotebookFlag) {
                        linkedNotebookFlag = getAccount().getNotebookProvider().checkLinkedNotebook(linkedNotebookGuid);
                    }
                    loadSyvoTro();
                    LOG21.d("lock: note is lockable: " + syvoTro.lockable + " (guid:" + getGuid2()
                            + ", isLinked:" + linked + ")");
                    updateLockState();
                } catch (Throwable e) {
                    LOG21.error("lock:", e);
                }
                refreshNoteState();
                // The note list option is read once per fragment instance and cached for later
                // loads.
                if (!noteListOptionLoaded) {
                    noteListOption = NoteListFragment.getNoteListOption(getAccount().getAccountInfo());
                    noteListOptionLoaded = true;
                }
                loadNoteDetails(noteHelper.getContentClass(0), noteHelper.getNotebookGuid(0), getGuid2(),
                        linkedNotebookGuid);
                // notes over 100 MB are not loaded
                if (checkNoteSize && noteSize > 104857600L) {
                    showDialog(321);
                    cancel(true);
                }
                checkBoxEnabled = noteHelper.getEditState(0).isEditable(true);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                LOG21.i("onPostExecute mbIsExited=" + mbIsExited);
                if (!isAttachedToActivity()) {
                    LOG21.d("onPostExecute() - return because mbIsExited=true");
                    return;
                }
                onNoteLoadFinished();
                if (isCancelled()) {
                    LOG21.d("loadNote task was cancelled.");
                    return;
                }
                if (mVisibleState < 2) {
                    return;
                }
                if (noteHelper != null && !noteHelper.isClosed()) {
                    LOG21.i(" title =" + noteHelper.getTitle(0) + " noteOverride=" + noteOverride);
                    onNoteLoaded();
                    refreshToolbar();
                }
            }
        };
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }
        // This lookup runs on the calling thread before the task starts, so it is set before
        // doInBackground runs.
        highlightableImages = getAccount().getResourceProvider().getHighlightableImages(getGuid2(), linked);
        this.backgroundTask.execute();
    }

    protected void loadContent() { // 加载笔记内容
        // Contact notes render as a business card view. Every other content class goes through the
        // WebView.
        if (noteSource.equals(ContentClass.CONTACT)) {
            loadBizCardNoteView2();
        } else {
            showWebView2();
            loadWebView3();
        }
    }

    protected boolean handleLink(String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String action = null;
        try {
            action = uri.getQueryParameter("action");
            if (action != null) {
                // Only the "?action=" form is removed, and only if the URL holds the value exactly
                // as URLEncoder encodes it. An action joined with "&" stays in the URL. The parsed
                // uri still carries the action either way.
                String actionParamStr = "?action=" + URLEncoder.encode(action, "UTF-8"); //$NON-NLS-1$
                url = url.replace(actionParamStr, "");
            }
        } catch (Exception e) {
            LOG21.error("Error parsing url for action", e); //$NON-NLS-1$
        }
        // Resource links are matched on the provider authority plus "resources" in the path. They
        // are downloaded with the action instead of being opened through an intent.
        if ("com.obnevio.scannable.yinxiangprovider".equals(uri.getAuthority()) && url.contains("resources")) { //$NON-NLS-1$ 点击附加资源
            downloadResource(uri, action);
            return true;
        }

        try {
            // Note links are re-parsed from the stripped URL so the action parameter is not passed
            // on. Other links use the original uri.
            if (NoteLinkUtils.isEvernoteNoteLinkUri(uri)) {
                openResolvedUri(Uri.parse(url));
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                handleFragmentAction(intent);
            }
            return true;
        } catch (Exception e) {
            LOG21.error("webview:loadurl", e);
            ToastUtils.show(2131888582, 1);
            return false;
        }
    }

    protected void loadWebView3() { // 加载笔记内容
        LOG21.d("loadWebView()");
        // When the same content is already in the WebView, loading is skipped and the existing
        // page is shown.
        if(this.pageLoadState.isSameContentLoaded2(true)) {
            LOG21.d("same content, already loaded");
            setProgressBarVisibility(false);
            showWebContent();
            return;
        }
        // Only the newest content load may deliver a URL to the WebView.
        if (this.loadWebTask != null) {
            this.loadWebTask.cancel(true);
        }
        this.hasLoadError = false;
        this.actionEnabled = false;

        if (this.webView == null) {
            initWebView2(); // 初始化WebView
        } else {
            this.webView.stopLoading();
            this.webView.clearView();
        }

        this.animating = false;
        this.loadWebTask = new AsyncTask<Uri, Void, Uri>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                LOG21.i("mLoadWebTask::onPreExecute()");
                // Both content views are hidden until the new page is shown. Checkbox state from
                // the previous page is cleared.
                contentView.setVisibility(View.GONE);
                bizCardContainer.setVisibility(View.GONE);
                buttonRow.setVisibility(View.VISIBLE);
                checkBoxInterface.reset();
            }

            @Override
            protected Uri doInBackground(Uri... params) {
                if (isCancelled()) {
                    return null;
                }

                Uri baseUri = params[0];
                // A refresh drops pending fetch and highlight work, then rebuilds keyword search
                // from the base uri and the activity's EXTRA_KEY extra.
                if (NoteViewFragment.this.needsRefresh2) {
                    if (fetchTask != null) {
                        fetchTask.cancel(true);
                        fetchTask = null;
                    }
                    if (highlightTask != null) {
                        highlightTask.cancel(true);
                        highlightTask = null;
                    }
                    keywordSearchInfo.init(baseUri, NoteViewFragment.this.mActivity.getIntent().getStringExtra("EXTRA_KEY"));
                }

                if (isCancelled()) {
                    return null;
                }

                boolean hasNotebookGuid = !TextUtils.isEmpty(noteHelper.getNotebookGuid(0));
                // Fit to screen needs both the setting and fitToScreenPossible.
                boolean fitToScreen = fitToScreenPossible && NoteViewFragment.this.fitToScreen;
                int userId = getAccount().getAccountInfo().getUserId();
                // Linked and own notes use different content URI builders. Both get the same user
                // id, guid and flags.
                return
                    linked ? ScannableUris.LinkedNotes.getLinkedNoteContentUri(userId, getGuid2(), null, false, fitToScreen, hasNotebookGuid)
                        : ScannableUris.Notes.buildNoteContentUri(userId, getGuid2(), null, false, fitToScreen, hasNotebookGuid);
            }

            @Override
            protected void onPostExecute(Uri uri) {
                if (!isAttachedToActivity()) {
                    return;
                }
                if (NoteViewFragment.this.noteHelper == null || NoteViewFragment.this.noteHelper.isClosed()) {
                    return;
                }

                LOG21.i("mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + fitToScreenPossible +
                        " title =" + noteHelper.getTitle(0));
                NoteViewFragment.this.contentUrl = uri.toString();

                LOG21.i("loadWebView()::loading=" + NoteViewFragment.this.contentUrl); // 加载的url
                // The block id is set before loadUrl so checkbox callbacks from the new page carry
                // this note's guid.
                checkBoxInterface.checkedBlockId = getGuid2();
                webView.loadUrl(contentUrl);
            }

        };
        if (this.downloadTask != null) {
            this.downloadTask.cancel(true);
            this.downloadTask = null;
        }


        // 获取笔记内容 URI
        Uri contentUri = getNoteContentBaseUri();
        Uri baseUri = contentUri.buildUpon()
                .appendEncodedPath(getGuid2()).build();

        LOG21.i("loadWebView()::Base uri=" + baseUri);


        this.loadWebTask.execute(baseUri); // 加载笔记内容

        // This is set when the load is started, not when the page finishes. openAttachment relies
        // on it before allowing edits.
        noteLoaded = true;

    }


    void showLoadingState() {
        updateOverlay(false);
        // INVISIBLE keeps the container's layout space, unlike GONE, so the layout does not jump
        // when content appears.
        mainContainer.setVisibility(View.INVISIBLE);
        buttonRow.setVisibility(View.VISIBLE);
    }

    protected void showWebContent() {
        // For contact notes only a CardscanBizCardView is shown, together with its parent. Any
        // other card view is hidden.
        if(noteSource.equals(ContentClass.CONTACT)) {
            if (bizCardView != null) {
                if (bizCardView instanceof CardscanBizCardView) {
                    bizCardView.setVisibility(View.VISIBLE);
                    ((View)bizCardView.getParent()).setVisibility(View.VISIBLE);
                } else {
                    bizCardView.setVisibility(View.GONE);
                }
            }
        } else {
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

        }
        contentContainer.forceLayout();
    }

    protected void openAttachment(Uri uri, String mimeType, String filename) {
        boolean canEditResource = false;
        try {

            // Editing needs the note loaded, checkboxes editable, the note not deleted, content
            // updates allowed and an editable MIME type.
            canEditResource = (noteLoaded && checkBoxEnabled && !isDeletedNote()) &&
                    (!permissions.noUpdateContent && MimeResolver.canEdit(uri, mimeType));
            boolean canViewResource = MimeResolver.canView(uri, mimeType);
            String attAction = PreferenceStore.getPreferences(this.mActivity).getString("ATTACHMENT_ACTION", null);
            // When both edit and view are possible and no ATTACHMENT_ACTION is stored, the user is
            // asked. Otherwise the stored choice decides. For example, with both possible and
            // ACTION_VIEW stored, the attachment is viewed.
            if (canEditResource && canViewResource && TextUtils.isEmpty(attAction)) {
                this.showResourceChoiceDialog(uri, filename, mimeType);
            } else {
                if (canEditResource && (!canViewResource || Intent.ACTION_EDIT.equals(attAction))) {
                    this.editAttachment(uri, filename, mimeType);
                    return;
                }

                if (canViewResource && (!canEditResource || Intent.ACTION_VIEW.equals(attAction))) {
                    this.viewAttachment(uri, mimeType);
                    return;
                }
                // PDF markup is reached only when neither edit nor view applied.
                if ("application/pdf".equals(mimeType)) {
                    this.openPdfForMarkup(uri, filename, mimeType);

                    return;
                }
                betterShowDialog(311);
            }
        } catch (Exception exception) {
            betterShowDialog(311);
            LOG21.w("postAttachmentDownloadFlow - failed to open note resource: ", exception);
        }
    }

    @Override
    protected SyvoTroManager.LockCallback getLockType() {
        return lockListener;
    }

    public void printNote() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File screenshot = null;
            try {
                if (webView != null) {

                    // The file name carries the current time in milliseconds so each print gets a
                    // new file in external storage.
                    screenshot = new File(Environment.getExternalStorageDirectory(), "Browser_" + String.valueOf(System.currentTimeMillis()) + ".skia");
                    FileOutputStream out = new FileOutputStream(screenshot);
                    Bitmap srctmp = webView.getDrawingCache();

                    if (srctmp != null) {
                        // The drawing cache is copied before compressing, and the copy is what
                        // gets written.
                        Bitmap tmp = Bitmap.createBitmap(srctmp);
                        tmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    }

                    out.close();
                }
            } catch (IOException e) {
                screenshot.delete();
                screenshot = null;
                e.printStackTrace();
            } finally {
                // Printing happens only when a file was written, meaning the WebView existed and
                // no IOException occurred. Other exceptions skip the catch, but this block still
                // runs.
                if (screenshot != null) {
                    try {
                        Uri screenshotUri = Uri.fromFile(screenshot);
                        Intent printIntent = new Intent("com.directoffice.android.intent.action.PRINT");
                        printIntent.setDataAndType(screenshotUri, "application/skia-metafile");
                        printIntent.putExtra("displayName", noteHelper.getTitle(0));

                        handleFragmentAction(Intent.createChooser(printIntent, "Print"));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected void onTitleEditCanceled(EditText title) {
        this.attachmentInfo = null;
    }

    @WorkerThread
    protected void loadNoteInfo(String notebookGuid) {
        if (this.noteHelper == null) {
            return;
        }

        NoteRestrictions noteRestrictions = this.noteHelper.getNoteStatus(0);

        // requires another query if linked note
        if (this.linked) {
            this.previousGuid = this.getAccount().getNotebookProvider()
                    .findNotebookName(notebookGuid, true);
            this.setPermissions2(PermissionsHelper.buildPermissions(noteRestrictions,
                    (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(this.getAccount(), notebookGuid).c(), true));
        } else {
            // Public shared notes get fully restricted permissions and skip the notebook name
            // lookup.
            if (isPublicSharedNote()) {
                this.setPermissions2(PermissionsHelper.buildFullyRestricted());
            } else {
                this.previousGuid = this.getAccount().getNotebookProvider().findNotebookName(
                        notebookGuid, false);

                this.setPermissions2(PermissionsHelper.buildPermissions(noteRestrictions, null, false));
            }
        }

        // Both fields are set on every path that gets past the null check.
        this.linkedGuid = getNotebookName(getAccount(), notebookGuid);
        this.fallbackNoteGuid = notebookGuid;
    }

    protected void resetSelection() {
        this.noteChangeListener.onNotesChanged(null, true);
    }

    @Override
    protected void onInfoButtonClicked() {
        // The flag blocks repeated taps while the lookup thread runs. It is volatile because the
        // worker and UI threads both touch it.
        if (infoLoading) {
            return;
        }
        infoLoading = true;

        Thread infoLoader = new Thread() {

            @Override
            public void run() {
                Cursor c = null;
                try {
                    // Attempt to locate current note through synchronization
                    final String noteGuid = EvernoteService.findUpdatedGuid(getAccount(), getGuid2(), 0);
                    if (linked) {
                        // Column 0 is the linked notebook guid for linked notes and the notebook
                        // guid otherwise. Column 1 is the title either way.
                        c = getAccount().getTagProvider().query(ScannableUris.getNotesUri(isDeletedNote(), linked),
                                new String[]{"linked_notebook_guid", "title"},
                                "guid=?", new String[]{noteGuid}, null);
                    } else {
                        c = getAccount().getTagProvider().query(ScannableUris.getNotesUri(isDeletedNote(), linked),
                                new String[]{"notebook_guid", "title"},
                                "guid=?", new String[]{noteGuid}, null);
                    }

                    // With no matching row nothing is posted and the info screen does not open.
                    if (c != null && c.moveToFirst()) {
                        String notebookGuid = c.getString(0);
                        String title = c.getString(1);

                        moveNoteGuid = noteGuid;
                        moveNotebookGuid = notebookGuid;
                        moveTitle = title;

                        // The intent must be built and started on the UI thread. The exit check
                        // there covers the fragment closing while the query ran.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    infoLoading = false;
                                    return;
                                }

                                Intent i = new Intent();
                                i.setClass(mActivity, CeNavigation.NoteInfoResolver.resolveActivityClass());
                                Tracker.trackEvent("note", "note_action", "note_info", 0L);
                                i.setData(ScannableUris.getNotesUri(isDeletedNote(), linked).buildUpon()
                                        .appendEncodedPath(getGuid2()).build());
                                i.putExtra("NOTEBOOK_NAME", previousGuid);
                                i.putExtra("LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
                                i.putExtra("NOTE_GUID", getGuid2());
                                if (permissions != null) {
                                    i.putExtra("PERMISSIONS",
                                            Permissions.toBundle(permissions));
                                }
                                i.putExtra("EXTRA_READ_ONLY", isDeletedNote());
                                i.putExtra("EXTRA_IS_PUBLIC_SHARED_NOTE", isPublicSharedNote());
                                startActivityForResult(i, 107);
                            }
                        });

                    }
                } catch (Exception e) {
                    infoLoading = false;
                } finally {
                    // The cursor is closed on every path, including after an exception.
                    if (c != null) {
                        c.close();
                    }
                }

            }
        };
        infoLoader.start();
    }

    /**
     * This holds the result of downloadTask: the uri, title and size.
     */
    private class LoadResult {

        public Uri uri;
        public String title;
        public long size;

    }

}
