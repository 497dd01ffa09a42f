package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.account.AnimationUtils2;
import app.errors.AppException;
import app.daltetro.AnalyticsEvent;
import app.daltetro.AnalyticsTracker;
import app.daltetro.PageView2;
import com.evernote.Evernote;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageManager;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import java.util.ArrayList;
import java.util.List;
import logging2.TagLogger;
import org.json.JSONObject;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    protected static final TagLogger LOG21 = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    private BroadcastReceiver screenOffReceiver;

    protected final Object syncLock = new Object();

    /**
     * Volatile because these flags are read and written from more than one thread.
     */
    protected volatile boolean infoLoading;
    protected volatile boolean animating;
    protected volatile boolean animationPending;

    private String fallbackNoteGuid;
    protected String extraInfo;
    protected EvernoteWebView webView;
    protected final PageLoadState pageLoadState = new PageLoadState();

    protected JSKeywordSearchInfo keywordSearchInfo;
    protected boolean fitToScreen;
    protected int contextMenuId;
    protected String clickedUrl;
    protected String clickedImageUrl;
    protected String clickedMimeType;
    protected boolean canEdit;

    private Animation fadeAnimation;
    private View overlayView;

    private List<String> highlightableImages;
    private long modifiedTimestamp;

    private AudioController audioPlayer;
    private final JSNoteDecryptor noteDecryptor;
    protected boolean noteLoaded;

    protected Uri sourceUri;

    protected boolean isPendingDialog;
    protected DraftResource resultResource;
    protected Uri pendingUri;

    AsyncTask<Void, Void, String> fetchTask;
    AsyncTask<Void, Void, String> highlightTask;
    AsyncTask<String, Void, String> clickTask;
    AsyncTask<String, Void, String> contentTask;

    protected View bizCardView;

    AsyncTask<Void, Void, Void> backgroundTask;
    protected boolean canSyncNote;

    protected ViewGroup contentContainer;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only acts when an animation is queued but not yet running. It drops any leftover fade
        // and redraws the loading state for the new configuration.
        if (animationPending && !animating) {
            if (fadeAnimation != null) {
                AnimationUtils2.cancelAnimation(fadeAnimation);
                fadeAnimation = null;
            }
            showLoadingState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG21.info("onActivityResult()::requestCode=" + requestCode + " resultCode=" + resultCode);

        int message = -1;

        switch (requestCode) {
            case 103:
            case 105: {
                // Starts at -1, so unless a modification time is actually read, only RESULT_OK can
                // open the replace/append dialog below.
                long resLastModified = -1;

                if (data != null && data.hasExtra("RESOURCE")) {
                    /*
                     * The result is in the form of a JSON string.
                     */

                    String resultJSON = data.getStringExtra("RESOURCE");
                    if (resultJSON != null) {
                        try {
                            JSONObject jsonResource = new JSONObject(resultJSON);
                            resultResource = new DraftResource(jsonResource);

                            // A resource without a URI is thrown into the catch below, so it is
                            // handled like a parse failure. It is logged and reported, a toast is
                            // shown, and the break skips the replace/append check.
                            if (resultResource.getUri() == null) {
                                throw new IllegalArgumentException("Invalid parameters: Passed resource JSON is "
                                        + "missing the URI.");
                            }

                            resLastModified = FileUtils2.getLastModified(resultResource.getUri());
                        } catch (Exception e) {
                            LOG21.error("onActivityResult()::REQUEST_CODE_MARKUP::failed to parse JSON", e);
                            SystemUtils.reportException(new AppException(e));
                            message = 2131888872;
                            break;
                        }
                    }
                } else {
                    // The new data is in the URI
                    if (data != null && data.getData() != null) {
                        pendingUri = data.getData();
                    }

                    resLastModified = FileUtils2.getLastModified(pendingUri);
                }

                // New content is assumed if the activity returned OK or if the resource file
                // changed after modifiedTimestamp. For example, a file modified at 5000 against a
                // stored 4000 still opens the replace/append dialog even when the result was
                // cancelled.
                if (resultCode == Activity.RESULT_OK || resLastModified > modifiedTimestamp) {
                    // Post a runnable to handle the rest of our work.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // isPendingDialog tracks whether dialog 307 is already up. Removing it
                            // first makes showDialog build a fresh one rather than reuse the old
                            // instance.
                            if (isPendingDialog) {
                                removeDialog(307);
                            }

                            showDialog(307);
                            isPendingDialog = true;
                        }
                    });

                } else {
                    // No new content
                    message = 2131888591;
                    // Both pending fields are cleared, so a later replace or append cannot pick up
                    // this stale result.
                    pendingUri = null;
                    resultResource = null;
                }
                break;
            }
            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> tags = data.getStringArrayListExtra("TAGS");
                    isBusinessStack.updateTags(tags, null);
                }
                break;
            }
            case 3: {
                handleNotebookResult(resultCode, data);
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK) {
                    handleReminderDatePicked2(data);
                }
                break;
            }
            case 100: {
                MessageManager mm = MessageManager.getInstance2();
                mm.showDialog(mActivity, getAccount(), CardTriggerHandler.Trigger.NOTE_DONE);
                break;
            }

            case 8: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    isBusinessStack.onPremiumResult();
                }
                break;
            }
            case 102: {
                if (data.getBooleanExtra("create_taskify_result", false)) {
                    message = 2131886167;
                } else {
                    message = 2131886166;
                }
                break;
            }
            case 107: {
                // This request code only clears infoLoading.
                infoLoading = false;
                break;
            }
            default: {
                break;
            }
        }
        // -1 means no toast for this request code.
        if (message != -1) {
            ToastUtils.show(message, Toast.LENGTH_SHORT);
        }
        // Super runs for every request code, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Holds one resource's encrypted content, its position and hash. checked starts from the
     * decrypted flag.
     */
    class ResourceInfo {
        public boolean checked;
        public String decryptedContent;
        public int index;
        public String encryptedContent;
        String hash;

        ResourceInfo(String encryptedContent, int index, String hash, boolean decrypted) {
            this.encryptedContent = encryptedContent;
            this.index = index;
            this.hash = hash;
            checked = decrypted;
        }
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Read once so that inflation and the check below use the same menu resource.
        int ctxMenuId = this.contextMenuId;
        mActivity.showingContextMenu(this);
        MenuInflater inflater = mActivity.getMenuInflater();
        inflater.inflate(ctxMenuId, menu);

        // The link item opens clickedImageUrl, so it is hidden when no image URL was clicked.
        if (ctxMenuId == 2131623963 && TextUtils.isEmpty(clickedImageUrl)) {
            MenuItem viewLinkMenuItem = menu.findItem(2131363729);
            viewLinkMenuItem.setVisible(false);
        }

        // With no MIME type the inflated menu is left as is, and only a warning is logged.
        if (clickedMimeType != null) {
            final boolean isImage = clickedMimeType.startsWith("image");
            final boolean isAudio = clickedMimeType.startsWith("audio");

            if (isImage) {
                final MenuItem imageMarkup = menu.findItem(2131363473);
                if (imageMarkup != null) {
                    imageMarkup.setVisible(true);
                    if (!TextUtils.isEmpty(descriptionText.getContentClass(0))) {
                        imageMarkup.setEnabled(false);
                    }
                }
            } else if (isAudio) {
                // Audio shows the play item and hides view. Both ids reach the same handler, which
                // passes non-image links to handleLink.
                final MenuItem play = menu.findItem(2131363879);
                if (play != null) {
                    play.setVisible(true);
                }

                final MenuItem view = menu.findItem(2131364940);
                if (view != null) {
                    view.setVisible(false);
                }
            }
        } else {
            LOG21.warn("onCreateContextMenu()::mMime is null");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Cleared on every context item selection, including items passed on to super.
        canSyncNote = false;
        switch (item.getItemId()) {
            case 2131363879:
            case 2131364940: {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "view", 0L);
                String mime = clickedMimeType;
                // Image resources open the slideshow at the clicked URL. Everything else, audio
                // included, goes to handleLink.
                if (mime != null && mime.startsWith("image")) {
                    startSlideshowWithParams(clickedUrl, null);
                } else {
                    handleLink(clickedUrl);
                }
                return true;
            }
            case 2131363729: {
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "open", 0L);
                handleLink(clickedImageUrl);
                return true;
            }
            case 2131364201:
                Tracker.trackEvent("internal_android_context", "NoteViewFragment", "save", 0L);
                exportResource(getAccount(), clickedUrl, getGuid2(), this.linked);
                return true;
            case 2131363473:
                startImageMarkup();
                return true;
            case 2131362871:
                downloadResource(Uri.parse(clickedUrl), "edit");
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        updateEditSkittle();

        if (menu != null && updateMenuVisibility(menu)) {
            if (!updateMenuVisibility(menu)) {
                return;
            }

            // For restricted or previewing notes, two items are disabled, one is forced visible
            // and every other item is hidden. Super is skipped here, so its visibility rules
            // cannot re-enable them.
            if (isBusinessStack.isRestricted() || isBusinessStack.isPreviewing()) {
                for (MenuItem item : ActionBarUtils.getMenuItems(menu)) {
                    switch (item.getItemId()) {
                        case 2131363638:
                            // intentional fall-through
                        case 2131364308:
                            setMenuItemEnabled(item, false);
                            break;
                        case 2131364305:
                            item.setVisible(true);
                            break;
                        default:
                            item.setVisible(false);
                            break;
                    }
                }
            } else {
                super.onPrepareOptionsMenuInternal(menu);
            }
        }
    }

    /**
     * 301, 306 and 309 are progress dialogs. 307 offers replace or append for a returned resource,
     * and 308 follows cancelling 307.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case 301: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(2131888374));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                dialog = pd;
                break;
            }
            case 306: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(2131888374));
                pd.setIndeterminate(true);
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling this progress dialog also cancels the running attachment
                        // task.
                        if (attachmentTask != null) {
                            attachmentTask.cancel(true);
                        }
                    }
                });
                dialog = pd;
                break;
            }
            case 309: {
                ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(mActivity.getString(2131889626));
                pd.setIndeterminate(true);
                // Unlike 301 and 306, this progress dialog cannot be cancelled with back while the
                // replace or append thread runs.
                pd.setCancelable(false);
                dialog = pd;
                break;
            }
            case 307: {
                final AnalyticsTracker tracker = new AnalyticsTracker(mActivity, "ENAndroid");
                tracker.trackPage(new PageView2("NoteViewFragment"));
                dialog = new ENAlertDialogBuilder(mActivity).setTitle(2131889555)
                        .setCancelable(true).setPositiveButton(2131889553,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        tracker.trackEvent(new AnalyticsEvent("send", "option_selected",
                                                "replace_button"));
                                        // The flag is cleared and the dialog removed before the
                                        // work starts, so a later result builds a new dialog 307.
                                        isPendingDialog = false;
                                        removeDialog(307);

                                        // Runs off the UI thread. A parsed JSON resource takes
                                        // precedence. Otherwise a bare pendingUri is wrapped in a
                                        // new DraftResource. Both fields are cleared afterwards,
                                        // so the next result starts empty.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DraftResource resource = resultResource;
                                                if (resource == null && pendingUri != null) {
                                                    DraftResource markedupResource = new DraftResource();
                                                    markedupResource.setUri(pendingUri);
                                                    replaceResource3(sourceUri, markedupResource);
                                                } else if (resource != null) {
                                                    replaceResource3(sourceUri, resource);
                                                }

                                                resultResource = null;
                                                pendingUri = null;
                                            }
                                        }).start();

                                        // Shown on the UI thread right after the worker starts.
                                        showDialog(309);
                                    }
                                }).setNegativeButton(2131886158, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tracker.trackEvent(new AnalyticsEvent("send", "option_selected", "append_button"));
                                isPendingDialog = false;
                                removeDialog(307);
                                // Same selection as the replace branch, but the chosen resource is
                                // appended instead. The pending fields are cleared once it is
                                // done.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DraftResource resource = resultResource;
                                        if (resource == null && pendingUri != null) {
                                            DraftResource markedupResource = new DraftResource();
                                            markedupResource.setUri(pendingUri);
                                            appendMarkedUpResource(markedupResource);
                                        } else if (resource != null) {
                                            appendMarkedUpResource(resource);
                                        }
                                        pendingUri = null;
                                        resultResource = null;
                                    }
                                }).start();

                                showDialog(309);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling 307 does not clear resultResource or pendingUri.
                                // Dialog 308 can therefore reopen 307 with the same pending data,
                                // or just close.
                                isPendingDialog = false;
                                showDialog(308);
                            }
                        }).create();
                break;
            }
            case 308: {
                dialog = new AlertDialog.Builder(mActivity).setTitle(2131887716)
                        .setMessage(2131887715).setCancelable(true)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(308);
                            }
                        }).setNegativeButton(2131887191, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(308);
                                showDialog(307);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                removeDialog(308);
                            }
                        }).create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restores the id of the dialog that was showing. -1 means none.
        if (savedInstanceState != null) {
            displayedDialogId = savedInstanceState.getInt("SI_DISPLAYED_DIALOG", -1);
        }

        // Show the dialog that was displayed before the state was saved
        if (displayedDialogId > 0 && handleMenuItem(displayedDialogId)) {
            betterShowDialog(displayedDialogId);
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Any failure is logged so that the rest of the teardown still runs.
        try {
            if (screenOffReceiver != null) {
                LOG21.debug("onDestroy screen off receiver unregistered");
                Evernote.getAppContext().unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        } catch (Exception e) {
            LOG21.error("unregistering mScreenOffReceiver", e);
        }

        // The teardown runs under syncLock, so code that synchronizes on the same lock cannot run
        // while the view and tasks are being torn down.
        synchronized (syncLock) {
            super.onDestroy();

            // Drops queued handler messages, including the 102 that the fit-to-screen toggle
            // sends.
            mHandler.removeMessages(102);
            mHandler.removeMessages(101);

            audioPlayer.stop2();

            if (webView != null) {
                webView.stopLoading();

                webView.clearView();

                Evernote.watchObject(Evernote.getAppContext(), webView);
            }

            if (backgroundTask != null) {
                backgroundTask.cancel(true);
            }

            // Each task is cancelled with interruption allowed and then nulled, so no later code
            // sees a finished task.
            if (fetchTask != null) {
                fetchTask.cancel(true);
                fetchTask = null;
            }

            if (highlightTask != null) {
                highlightTask.cancel(true);
                highlightTask = null;
            }

            if (clickTask != null) {
                clickTask.cancel(true);
                clickTask = null;
            }

            if (contentTask != null) {
                contentTask.cancel(true);
                contentTask = null;
            }

            if (isBusinessStack != null) {
                isBusinessStack.clearDataSource();
                isBusinessStack.unregisterChangeReceiver();
            }

            destroyWebView();

            // Download cancellation runs on its own thread, and any exception from it is
            // swallowed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        cancelDownloads();
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();

        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case 2131361894: {
                try {
                    if (bizCardView != null && bizCardView instanceof CardscanBizCardView) {
                        CardscanBizCardView scan = (CardscanBizCardView) bizCardView;
                        Intent intent = scan.createShareIntent();
                        if (intent != null) {
                            mActivity.startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    LOG21.error("Error launching contact picker", ex);
                    ToastUtils.show(2131886160, Toast.LENGTH_SHORT);
                }

                return true;
            }
            case 2131362715: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "createTask", 0L);
                openEditorForNote();
                return true;
            }
            case 2131362785: {
                Tracker.trackEvent("note", "note_action", "delete", 0L);
                betterShowDialog(303);
                return true;
            }
            case 2131362970: {
                handleEditItem();
                return true;
            }
            case 2131363016: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "fitToScreen", 0L);
                // The toggled flag takes effect when the handler processes message 102.
                fitToScreen = !fitToScreen;
                mHandler.sendEmptyMessage(102);
                return true;
            }
            case 2131363056: {
                if (mActivity instanceof NoteListActions) {
                    NoteListActions noteList = (NoteListActions) mActivity;
                    noteList.setSelectionActive(true);
                    refreshToolbar();
                }
                return true;
            }
            case 2131363057: {
                if (mActivity instanceof NoteListActions) {
                    NoteListActions noteList = (NoteListActions) mActivity;
                    noteList.setSelectionActive(false);
                    refreshToolbar();
                }
                return true;
            }
            case 2131363070: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "goToSource", 0L);
                try {
                    String url = descriptionText.getSourceUrl(0);
                    if (!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    handleFragmentAction(new Intent("android.intent.action.VIEW").setData(Uri.parse(url)));
                } catch (Exception ex) {
                    LOG21.error("Got to source error:=" + ex.toString(), ex);
                }
                return true;
            }
            case 2131363931: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "print", 0L);
                printNote();
                return true;
            }
            case 2131364132: {
                handleRestoreItem();
                return true;
            }
            case 2131364247:
                handleSearchClick();
                return true;
            case 2131364305: {
                this.startActivity(new Intent(mActivity, EvernotePreferenceActivity.class));
                return true;
            }
            case 2131364375: {
                Tracker.trackEvent("action bar", "NoteViewFragment", "toggleView", 0L);
                startSlideshow();
                return true;
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        try {
            // Clearing the divider animation stops the pending lock check. Throwable is caught so
            // that pausing always continues.
            if (SyvoTro.enabled) {
                dividerView.clearAnimation();
                LOG21.debug("lock:note lock check runnable cancelled");
            }
        } catch (Throwable t) {
            LOG21.warn(t);
        }

        // Checkbox state is synced before the background work is cancelled and super.onPause runs.
        syncCheckBoxState();

        try {
            // The task is nulled after cancelling, so onDestroy does not cancel it again.
            if (backgroundTask != null) {
                backgroundTask.cancel(true);
                backgroundTask = null;
            }
        } catch (Exception e) {
            LOG21.error("error=" + e.toString(), e);
        }
        cancelPendingRunnable();

        super.onPause();
    }
}
