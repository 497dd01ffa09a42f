package com.evernote.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.R;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.audio.AudioController;
import com.evernote.client.Account2;
import com.evernote.client.NoteRestrictionUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteQueryHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.ReadOnlyBanner;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.skittles.SlideOutLayout;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import app.db.SdCardManager;
import app.note.persist.DraftEditHelper;
import app.syvotro.NoteSyncHelper;
import logging2.TagLogger;
import alnemex.ContentClass;
import alnemex.ExternalAppTarget;
import note.merge.NoteMerger;
import ti.i_2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import account3.NotebookRestrictions;
import account3.Note;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {
    // Tags for logging
    protected static final TagLogger LOG = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected View bizCardView;
    protected boolean hasLoadError;
    protected volatile boolean animating;
    private ViewGroup mainContainer;
    protected View contentView;
    private AudioController audioPlayer;
    private long lastModifiedTime;
    protected SlideOutLayout slideLayout;
    protected boolean checkBoxEnabled;
    protected float displayDensity;
    protected boolean bottomBannerDismissed;
    protected String moveNoteGuid;
    protected String moveNotebookGuid;
    private String fallbackNoteGuid;
    protected String moveTitle;
    protected Uri sourceUri;
    protected Uri pendingUri;
    private boolean onlyResource;
    private long modifiedTimestamp;
    private List<String> highlightableImages;
    protected EvernoteWebView webView;
    protected final PageLoadState pageLoadState = new PageLoadState();
    private final int fragmentIndex;
    private final JSMediaClickListener mediaClickListener;
    protected final JSCheckBoxBlockInterface checkBoxInterface;
    protected JSKeywordSearchInfo keywordSearchInfo;
    protected NoteLoadHelper noteLoadHelper;
    protected volatile boolean changingNotebook;
    protected volatile boolean infoLoading;
    protected final ReadOnlyBanner keywordHighlighter;
    protected int contextMenuId;
    protected String clickedUrl;
    protected Integer clickedResourceId;
    protected String clickedImageUrl;
    protected String clickedMimeType;
    private boolean canEditNote;
    protected FrameLayout contentFrame;
    // Async tasks
    AsyncTask<String, Void, String> clickTask;
    AsyncTask<Void, Void, String> fetchTask;
    protected final Runnable delayedRunnable;

    /**
     * Offers to view or edit a note resource. Either action that throws shows dialog 311 and logs
     * the failure.
     */
    private void showResourceChoiceDialog(final Uri uri, final String name, final String mime) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Falls back to a fixed title when the name is null or empty.
        if (TextUtils.isEmpty(name)) {
            builder.setTitle(mActivity.getString(2131890390));
        } else {
            builder.setTitle(name);
        }
        builder.setMessage(2131890389);
        builder.setPositiveButton(2131890381, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    viewAttachment(uri, mime);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.warn("Failed to open note resource", e);
                }

            }
        });
        builder.setNeutralButton(2131887761, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    editAttachment(uri, name, mime);
                } catch (Exception e) {
                    betterShowDialog(311);
                    LOG.warn("Failed to open note resource", e);
                }

            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    // Keeps the content frame scrolled in step with the web view.
    private void restoreScrollState() {
        int scroll = webView.getScrollY();
        // Within the frame's height, the frame follows the web view while the slide layout is
        // open. When it is closed, the frame only follows at the top, which also resets the slide
        // layout to rest. Beyond that height, the frame follows only once an open layout has
        // settled.
        if (scroll <= contentFrame.getHeight()) {
            if (slideLayout.isOpen()) {
                contentFrame.scrollTo(0, scroll);
            } else if (scroll <= 0) {
                contentFrame.scrollTo(0, scroll);
                slideLayout.setImmediateRestState(true, 0, false);
            }
        } else {
            if (slideLayout.isOpen()) {
                if (slideLayout.isSettled()) {
                    contentFrame.scrollTo(0, scroll);
                }
            }
        }
    }

    private void openPdfForMarkup(final Uri uri, String name, String mimeType) {
        // Only PDFs are handled, and other types do nothing. The comparison is case-insensitive,
        // so "Application/PDF" matches.
        if ("application/pdf".equals(mimeType.toLowerCase())) {
            try {
                Tracker.trackEvent("internal_android_click", "NoteViewFragment", "daltetroPDF", 0L);
                sourceUri = uri;
                // The PDF is copied into a temp file, and the markup activity works on that copy
                // rather than on the source uri.
                pendingUri = AppHelper.createTempUri(name, mimeType, true);
                FileDescriptor fd = mActivity.getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor();
                FileInputStream in = new FileInputStream(fd);
                File targetFile = new File(pendingUri.getPath());
                FileUtils2.copy(in, targetFile);
                // The timestamp is taken after the copy, so it reflects the copied file.
                modifiedTimestamp = FileUtils2.lastModified(pendingUri);

                Intent intent = new Intent();
                ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());
                intent.setClass(mActivity, MarkupPDFActivity.class);
                intent.putExtra("is_evernote_premium", ServiceLocator.features()
                        .isFeatureAvailable(PremiumFeatureGate.PremiumFeature.PDF_ANNOTATION, getAccount()));
                intent.setAction("com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
                intent.setDataAndType(pendingUri, mimeType);
                intent.putExtra("NOTE_GUID", getGuid2());
                startActivityForResult(intent, 105);
            } catch (Exception e) {
                Toast.makeText(mActivity.getApplicationContext(), 2131888585, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    private void startImageMarkup() {
        Tracker.trackEvent("internal_android_context", "NoteViewFragment", "daltetro", 0L);
        try {
            Tracker.trackEvent("note", "note_action", "markup", 0L);
            sourceUri = Uri.parse(clickedUrl);
            pendingUri = AppHelper.createTempImageUri(true);
            Intent intent = new Intent("com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE");
            ServiceLocator.accountManager().putAccountInIntent(intent, getAccount());
            intent.setClass(mActivity, ImageMarkupActivity.class);
            intent.setDataAndType(sourceUri, "image/*");
            // This lets the markup activity read sourceUri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", pendingUri);
            handleFragmentAction(intent, 103);
        } catch (Exception e) {
            ToastUtils.showToast(2131888582, Toast.LENGTH_SHORT);
            // The output uri is cleared on failure so no stale target remains.
            pendingUri = null;
        }
    }

    private void handleNotebookResult(int resultCode, Intent data) {
        // This is reset first so it is false on cancel and on failure too.
        changingNotebook = false;
        if (resultCode == Activity.RESULT_OK && data != null) {
            // These are snapshots taken before the fields are cleared at the end of this method.
            String oldNoteGuid = moveNoteGuid;
            String oldNbGuid = moveNotebookGuid;
            String oldNoteTitle = moveTitle;
            boolean oldLinked = linked;
            String nbGuid = data.getStringExtra("EXTRA_NB_GUID");
            // A move happens only when the chosen notebook differs from the note's current one.
            // Picking the same notebook does nothing.
            if (!oldNbGuid.equals(nbGuid)) {
                String nbTitle = data.getStringExtra("EXTRA_NB_TITLE");
                boolean isLinkedNb = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                Account2 nbAccount = ServiceLocator.accountManager().getAccountFromIntent(data);
                ActivityRequestHandler requestHandler =
                        new ActivityRequestHandler(mActivity, 828);
                getAccount().getSearchHelper().moveNote(mActivity, oldNoteGuid, oldNbGuid, oldLinked, nbGuid, isLinkedNb,
                        requestHandler, oldNoteTitle, nbTitle, nbAccount);
            }
        }
        // The pending move is cleared whatever the result, so a later result cannot reuse it.
        moveTitle = moveNoteGuid = moveNotebookGuid = null;
    }

    private void checkForRemoteUpdate() {
        // This check runs only while the banner has not been dismissed and sync is in mode 1 and
        // enabled. Otherwise any visible overlay is hidden.
        if (!bottomBannerDismissed && getAccount().getAccountInfo().getSyncSettings().getMode() == 1
                && getAccount().getAccountInfo().getSyncSettings().isEnabled()) {
            // If an update is already known to be pending locally, the overlay is shown without a
            // network round trip.
            if (getAccount().getSearchHelper().hasPendingServerUpdate(getGuid2(), linked)) {
                if (!isSearchBarVisible()) {
                    setOverlayVisible(true);
                }
            } else {
                // Compare the server's update sequence number with the local one off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Note edamNote = NoteSyncHelper.getInstance().downloadNote(getAccount(), getGuid2());
                            int currentUsn = getAccount().getSearchHelper()
                                    .getUpdateSequenceNumber(getGuid2(), NoteViewFragment.this.linked);
                            LOG.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = " +
                                    (edamNote.getUpdateSequenceNum() > currentUsn));
                            final boolean searchVisible = isSearchBarVisible();
                            // The overlay is toggled only when its current visibility disagrees
                            // with whether the server copy is newer. The UI change is posted back
                            // to the UI thread.
                            if (searchVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setOverlayVisible(!searchVisible);
                                    }
                                });
                            }
                        } catch (Throwable e) {
                            LOG.error("checkLowMemoryState: fail", e);
                        }
                    }
                }).start();
            }
        } else {
            if (isSearchBarVisible()) {
                setOverlayVisible(false);
            }
        }
    }

    private void cancelPendingRunnable() {
        mHandler.removeCallbacks(delayedRunnable);
    }

    private void refreshPermissions() {
        if (linked) {
            // hadBefore is read before the placeholder restrictions are assigned. The first
            // background fetch therefore always replaces the placeholder, even when the fetched
            // value equals it.
            final boolean hadBefore = sharingHelper != null;
            if (sharingHelper == null) {
                sharingHelper = NoteRestrictionUtils.readOnlyRestrictions();
            }
            // Check if we have more or less permissions now ...
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotebookRestrictions nbHelper = (NotebookRestrictions) PermissionsHelper
                                .getNotebookRestrictions(getAccount(), linkedNotebookGuid).c();
                        if (!hadBefore || !sharingHelper.equals(nbHelper)) {
                            sharingHelper = nbHelper;
                            onNoteRefreshed();
                            // Refresh the toolbar
                            if (nbHelper != null) {
                                // The toolbar refresh is posted to the handler because this runs
                                // on a worker thread. It is skipped if the fragment has been
                                // detached in the meantime.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAttachedToActivity()) {
                                            refreshToolbar();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LOG.error("exception in getting permissions", e);
                    }
                }
            }).start();
        }
    }

    private void hideContentViews() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (bizCardView != null) {
            bizCardView.setVisibility(View.GONE);
            // A card-scan view also hides its parent container.
            if (bizCardView instanceof CardscanBizCardView) {
                ((View) bizCardView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    private void syncCheckBoxState() {
        LOG.info("updateCheckBoxes()::count=" + checkBoxInterface.checkBoxStates.size());
        if (hasCheckBoxBlocks()) {
            LOG.info("updateCheckBox() - checkboxes changed");
            // The two arrays run in parallel, so index i pairs a checkbox id with its checked
            // state. Their order follows the keySet iteration.
            int[] checkBoxIds = new int[checkBoxInterface.checkBoxStates.size()];
            boolean[] checkBoxCheckedStatus = new boolean[checkBoxInterface.checkBoxStates.size()];
            int i = 0;
            for (int id : checkBoxInterface.checkBoxStates.keySet()) {
                checkBoxIds[i] = id;
                checkBoxCheckedStatus[i] = checkBoxInterface.checkBoxStates.get(id);
                i++;
            }
            // These values and the two arrays are captured before the thread starts because
            // checkBoxInterface.reset() runs right after start(). The worker must never read the
            // live interface.
            final String toCheckElementId = checkBoxInterface.checkedBlockId;
            final String notebookID = linked ? linkedNotebookGuid : fallbackNoteGuid;
            final int[] checkBoxesToUpdate = checkBoxIds;
            final boolean[] checkBoxCheckedStatusToUpdate = checkBoxCheckedStatus;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The merge and the checkbox write run under syvoTro so they cannot
                    // interleave with other note writes. A failed merge is only logged, and the
                    // checkbox update is still attempted.
                    synchronized (syvoTro) {
                        try {
                            NoteMerger.merge(getAccount(), getGuid2(), linked);
                        } catch (Throwable e) {
                            LOG.error(e, e);
                        }
                        try {
                            new DraftEditHelper(
                                    toCheckElementId,
                                    notebookID,
                                    linked,
                                    getAccount().getAccountInfo()
                            ).updateCheckBoxes(
                                    mActivity.getApplicationContext(),
                                    getAccount(),
                                    checkBoxesToUpdate,
                                    checkBoxCheckedStatusToUpdate,
                                    getEditSource()
                            );
                        } catch (Exception e) {
                            LOG.error("DraftEditHelper error=" + e.toString(), e);
                        }
                    }
                }
            }).start();
            checkBoxInterface.reset();
        }
    }

    private void destroyWebView() {
        if (webView != null) {
            // Loading is stopped and the clients are detached before destroy(). Nulling the field
            // lets the other null checks skip the destroyed view.
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView.setOnScrollListener(null);
            webView = null;
        }
    }

    private void setTitleField(String title, boolean focusable) {
        titleEditText.setText(title);
        titleEditText.setFocusable(focusable);
        titleEditText.setEnabled(focusable);
    }

    /**
     * Returns true only when a note helper exists and the note is not deleted. A null menu returns
     * false.
     */
    private boolean updateMenuVisibility(Menu menu) {
        if (menu == null) {
            return false;
        }

        boolean showEdit = false;

        boolean hasNoteHelper = noteHelper != null;

        for (MenuItem item : ActionBarUtils.getMenuItems(menu)) {
            switch (item.getItemId()) {
                case R.id.reminder_delete_menu_id:
                    // Delete is shown only for deleted notes, and not when deletion is disabled
                    // for this intent.
                    item.setVisible(isDeletedNote() && !intentHandled.deleteDisabled);
                    break;
                case R.id.restore_note_menu_id:
                    item.setVisible(isDeletedNote());
                    break;
                default:
                    // All other items need a note helper and a note that is not deleted.
                    item.setVisible(hasNoteHelper && !isDeletedNote());
                    break;
            }
        }

        if (hasNoteHelper && !isDeletedNote()) {
            showEdit = true;
        }
        return showEdit;
    }

    @Override
    protected void onHelperFailed() {
        // No dialog is shown while a storage error is reported.
        if (!TextUtils.isEmpty(SdCardManager.getStorageError(mActivity))) {
            return;
        }

        // A linked notebook from another account gets dialog 304. Anything else gets the not-found
        // dialog.
        if (linked && linkedNotebookGuid != null
                && getAccount().getNotebookProvider().isFromOtherAccount(linkedNotebookGuid)) {
            betterShowDialog(304);
        } else {
            LOG.debug("show 'note not found' dialog because the helper couldn't be created");
            showErrorDialog(2131888656);
        }
    }

    /**
     * Returns the name of the workspace that holds the given linked notebook, or null.
     */
    @Nullable
    @WorkerThread
    protected String getNotebookName(Account2 account, String guid) {
        // Returns null for non-linked notes and when the notebook has no workspace.
        if (linked) {
            String notebookGuid = account.getNotebookProvider().getWorkspaceGuid(guid);
            if (notebookGuid != null) {
                return (String) account.getNotebookDao().findByGuid(notebookGuid).N()
                        .p(new i_2<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject workspace) throws Exception {
                                return workspace.getWorkspace().getName();
                            }
                        }).t().c();
            }
        }
        return null;
    }

    protected boolean playAudio(Uri contentUri) {
        try {
            audioPlayer.play(mActivity, contentUri, titleEditText.getText().toString());
        } catch (Exception | Error e) {
            LOG.error("handleAudioPlayback()::error", e);

            // A path containing "wav" gets its own toast.
            String filePath = this.filePath;
            if (filePath != null && filePath.contains("wav")) {
                ToastUtils.showToast(2131890407, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(2131887095, Toast.LENGTH_SHORT);
            }

            // The player is stopped after a failed start, and false is reported.
            audioPlayer.stop();
            return false;
        }

        return true;
    }

    protected void handleLinkClick(String url) {
        // The previous click task is cancelled so only the latest click acts on its result.
        if (clickTask != null) {
            clickTask.cancel(true);
        }
        clickTask = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                Uri url = Uri.parse(params[0]);
                LOG.info("handleClick()::doInBackground uri=" + url);
                Account2 account2 = mActivity.getAccount();
                if (NoteQueryHelper.isInkResource(account2, Uri.parse(url.toString().replace("/data", "")))) {
                    return "ink";
                }

                // A failed lookup leaves an empty string. Like a null type, it falls through to
                // handleLink.
                String mime = "";
                try {
                    mime = mActivity.getContentResolver().getType(url);
                } catch (Exception e) {
                    LOG.error("Exception while trying to get mime type of clicked item", e);
                }
                return mime;
            }

            @Override
            protected void onPostExecute(String mime) {
                LOG.debug("onPostExecute() mime=" + mime);

                if (!isAttachedToActivity()) {
                    return;
                }

                // Results are dropped when the fragment is detached or mVisibleState is below 2.
                if (mVisibleState < 2) {
                    return;
                }
                clickedMimeType = mime;
                if (mime != null) {
                    if (mime.startsWith("image")) {
                        // Images with a known image url get the context menu, and other images
                        // open in the gallery.
                        if (clickedImageUrl != null) {
                            LOG.debug("mHandleClickTask()::onPostExecute() mime=" + mime);
                            mActivity.closeContextMenu();
                            contextMenuId = 2131623963;
                            // The web view is registered only for this one open, so other
                            // long-presses do not get this menu.
                            registerForContextMenu(webView);
                            mActivity.openContextMenu(webView);
                            unregisterForContextMenu(webView);
                        } else {
                            openGallery(clickedUrl, clickedResourceId);
                        }
                    } else if ("ink".equals(mime)) {
                        ToastUtils.showToastWithGravity(2131888007, Toast.LENGTH_LONG, Gravity.CENTER);
                        Tracker.trackEvent("tour", "ink", "note_view_tap", 0L);
                    } else {
                        handleLink(clickedUrl);
                    }
                } else {
                    handleLink(clickedUrl);
                }
            }
        };
        clickTask.execute(url);
    }

    protected boolean launchContentClassApp(boolean ignoreDaltetro, boolean finishFragmentAfter) {
        // Only the first content class, at index 0, is considered.
        ContentClass cc = noteHelper.getContentClass(0);
        if (ignoreDaltetro && ContentClass.DALTETRO.equals(cc)) {
            return false;
        }
        ExternalAppTarget target = cc.getTarget();
        // There is nothing to launch when there is neither a target nor an intent.
        if (target == null && cc.createIntent(mActivity) == null) {
            return false;
        }

        // A target that needs an account is launched only if the content class is available.
        if (target != null && target.requiresAccount() && !noteHelper.isContentClassAvailable(0)) {
            return false;
        }

        Intent intent = new Intent(mActivity.getApplicationContext(), ContentClassAppLaunchActivity.class);
        intent.putExtra("NOTE_GUID", noteHelper.getGuid(0));
        intent.putExtra("LINKEDNB_GUID", linkedNotebookGuid);
        cc.putIntoIntent(intent);
        handleFragmentAction(intent);

        // When asked, the host activity is finished after the launch intent is sent.
        if (finishFragmentAfter) {
            finishActivity();
        }

        return true;
    }

    protected void highlightImages2() {
        fetchTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                LOG.info("highlightImages()::doInBackground");

                List<String> resGuids = keywordSearchInfo.getResourceHighlightableImages();
                JSONArray jsonArray = new JSONArray();
                for (String resGuid : resGuids) {
                    // Cancellation is checked per resource, so a long list can stop early.
                    if (isCancelled()) {
                        LOG.info("highlightImages()::is canceled");
                        return null;
                    }
                    JSONObject highlight = keywordSearchInfo.getHighlightedRegion(resGuid);
                    if (highlight != null) {
                        jsonArray.put(highlight);
                    }
                }
                // An empty list still yields "[]", so the script call runs with an empty array.
                return jsonArray.toString();
            }

            @Override
            protected void onPostExecute(String result) {
                if (!isAttachedToActivity()) {
                    return;
                }
                LOG.info("highlightImages()::onPostExecute()=" + result);

                // A null or empty result skips the script call.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // The JSON array is passed directly as the script argument.
                webView.loadUrl("javascript:highlightImages(" + result + ");");
            }
        };
        fetchTask.execute();
    }
}
