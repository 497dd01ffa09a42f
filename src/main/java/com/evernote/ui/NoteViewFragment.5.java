package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.asynctask.EnmlAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.context.RelatedContentManager;
import com.evernote.android.edam.note.repair.NoteRepairDialog;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.landing.MessageInviteInfo;
import com.evernote.ui.note.ReadOnlyBanner;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.tablet.NoteViewActivity;
import com.evernote.util.DialogHelper;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtils;
import app.notes.NoteLinkUtils;
import app.notes.nav.CeNavigation;
import app.note.persist.DraftEditHelper;
import app.note.persist.NoteDraft;
import logging2.TagLogger;
import model.codes.SharePrivilege;
import notesync.NoteReloader;
import java.io.IOException;
import java.util.List;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    protected static final TagLogger LOGGER = TagLogger.forTag(NoteViewFragment.class.getSimpleName());

    protected EvernoteWebView webView;
    private AudioController audioPlayer;
    protected ViewGroup contentContainer;
    protected String contentUrl;
    protected Uri contentUri;
    protected Integer clickedResourceId;
    protected String clickedUrl;
    protected String clickedMimeType;
    protected String clickedText;
    protected int contextMenuId;
    protected boolean canEdit;
    private boolean fullScreen;
    private final int fragmentIndex;
    private MessageInviteInfo inviteInfo;
    protected boolean checkBoxEnabled;
    private boolean contentDirty;
    protected boolean fitToScreenPossible;
    protected boolean fitToScreen;
    protected boolean actionEnabled;
    protected View bizCardView;
    protected final ReadOnlyBanner keywordHighlighter;
    private final NoteReloader.Listener lockListener;
    protected final PageLoadState pageLoadState = new PageLoadState();


    /**
     * Replaces one resource of the current note with resultResource. The source row's hash and
     * mime are read first, and the cursor is closed before the edit runs. If the row is missing or
     * any step throws, the error is only logged and reported. Dialog 309 is removed and a toast is
     * shown, both posted through mHandler so they run on that handler's thread whatever thread
     * called this.
     */
    protected void replaceResource(Uri srcUri, DraftResource resultResource) {
        LOGGER.debug("replaceResource()::srcUri=" + srcUri + "::resultResource=" + resultResource);
        byte[] hash = null;
        String mime = null;
        Cursor cursor = null;
        try {
            try {
                cursor = getAccount().getProvider().query(srcUri, new String[]{
                        "hash", "mime"
                }, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    hash = cursor.getBlob(0);
                    mime = cursor.getString(1);
                } else {
                    LOGGER.error("replaceResource()::source uri not found ");
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // A null hash means no row was read or its hash column was null. The IOException sends
            // that case into the same error path as a failed edit.
            if (hash == null) {
                throw new IOException();
            } else {
                DraftResource srcResource = new DraftResource(srcUri, hash, mime);
                new DraftEditHelper(getCurrentGuid(), linkedNotebookGuid, linked, getAccount().getAuthInfo()).replaceResource(mActivity,
                        srcResource,
                        resultResource,
                        getAccount().getAuthInfo());
            }
        } catch (final Exception e) {
            LOGGER.error("replaceResource()::error" + e.toString(), e);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    removeDialog(309);
                    if (mActivity != null) {
                        ToastUtils.showToast(2131888872, 1);
                    }
                }
            });
        }
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.scannable.action.CONTENT_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.CHUNK_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.SAVE_NOTE_DONE");
        intentFilter.addAction("com.obnevio.scannable.action.NOTE_UPLOADED");
        intentFilter.addAction("com.obnevio.scannable.action.REMINDER_UPDATED");
        intentFilter.addAction("com.obnevio.scannable.action.CORRUPTION_CLEARED");
        intentFilter.addAction("com.obnevio.scannable.action.ACTION_RESOURCE_UPDATED");
        intentFilter.addAction("com.obnevio.scannable.action.SYNC_DONE");
    }

    @Override
    protected void updateMenuItem(Menu menu, MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 2131361894:
                if (!(bizCardView instanceof CardscanBizCardView)) {
                    menuItem.setVisible(false);
                }
                // the base class still handles this item
                super.updateMenuItem(menu, menuItem);
                break;
            case 2131362969:
                // The item shows only when the content is dirty and the app is not offline. Once
                // shown, it is enabled only while actions are enabled.
                if (contentDirty && !ServiceLocator.features().isOffline()) {
                    menuItem.setVisible(true);
                    menuItem.setEnabled(actionEnabled);
                } else {
                    menuItem.setVisible(false);
                }
                break;

            case 2131362715:
                if (!((Evernote) mActivity.getApplication()).isMotoPrintSupported()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                break;

            case 2131363931:
                if (!((Evernote) mActivity.getApplication()).isTaskifySupported()) {
                    menuItem.setVisible(false);
                } else {
                    menuItem.setVisible(true);
                }
                break;
            case 2131363016:
                if (fitToScreenPossible) {
                    if (fitToScreen) {
                        menuItem.setVisible(true);
                        menuItem.setTitle(2131888076);
                    } else {
                        menuItem.setTitle(2131888053);
                    }
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case 2131364375:
                if (canEdit) {
                    menuItem.setVisible(true);
                    menuItem.setEnabled(actionEnabled);
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case 2131363056:
                if (mActivity instanceof NoteListActions) {
                    NoteListActions actions = (NoteListActions) mActivity;
                    // This item and the next one mirror each other. With selection possible and
                    // active, exactly one of them is visible, chosen by whether the activity
                    // reports read-only.
                    menuItem.setVisible(actions.canSelect() && actions.isSelectionActive() && !actions.isReadOnly());
                } else {
                    menuItem.setVisible(false);
                }
                break;
            case 2131363057:
                if (mActivity instanceof NoteListActions) {
                    NoteListActions actions = (NoteListActions) mActivity;
                    menuItem.setVisible(actions.canSelect() && actions.isSelectionActive() && actions.isReadOnly());
                } else {
                    menuItem.setVisible(false);
                }
                break;
            default:
                super.updateMenuItem(menu, menuItem);

        }

    }

    /**
     * Removing the pending runnable before posting keeps at most one refresh queued. Repeated
     * calls push the refresh back to delay ms after the last call. Linked notes never schedule
     * one.
     */
    protected void scheduleDelayedRefresh(long delay) {
        if (!linked) {
            mHandler.removeCallbacks(delayedRunnable);
            mHandler.postDelayed(delayedRunnable, delay);
        }
    }

    @Override
    public Dialog buildDialog(int dialogId, final int titleRes) {
        switch (dialogId) {
            case 302:
                // A non-positive titleRes leaves no message to show, so no dialog is built.
                if (titleRes <= 0) {
                    return null;
                }

                // For these messages, both confirming and cancelling the dialog also finish the
                // activity.
                final boolean finishOnDismiss = titleRes == 2131888594
                        || titleRes == 2131888973
                        || titleRes == 2131888655
                        || titleRes == 2131888656
                        || titleRes == 2131890415;
                return new AlertDialog.Builder(mActivity).setTitle(2131888646)
                        .setMessage(titleRes)
                        .setPositiveButton(2131888854, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                betterRemoveDialog(302);
                                if (finishOnDismiss) {
                                    finishActivity();
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                LOGGER.debug("onCancel");
                                if (finishOnDismiss) {
                                    finishActivity();
                                }
                            }
                        })
                        .create();
            case 313:
                // Shows titleRes as the message of a spinner that neither back nor a touch outside
                // can close. Callers must remove dialog 313 themselves.
                final ProgressDialog dialog = new ProgressDialog(mActivity);
                dialog.setMessage(mActivity.getString(titleRes));
                dialog.setIndeterminate(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                return dialog;
            case 323:
                return DialogHelper.createTitledDialog(mActivity, 2131887118);
            case 318:
                return buildOverQuotaDialog();
            case 312:
                NoteRepairDialog dlg = new NoteRepairDialog(mActivity);
                // With no screen title set, the note is marked as repaired before the dialog is
                // built. A failure there is only logged, and the dialog is still returned.
                if (mScreenTitle == null) {
                    try {
                        getAccount().getNoteRepository().markRepaired(getCurrentGuid(), linked);
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }
                dlg.setMessage(Html.fromHtml(Evernote.getAppContext().getString(2131887816)));
                // The repair option is hidden when the note has no draft content.
                if (!NoteDraft.hasDraftContent(getAccount(), getCurrentGuid(), linked)) {
                    dlg.hideRepairOption();
                }
                dlg.setCallback(new NoteRepairDialog.RepairCallback() {
                    @Override
                    public void onCancel() {
                        betterRemoveDialog(312);
                        finishActivity();
                    }

                    @Override
                    public void onRepairLocal() {
                        betterRemoveDialog(312);

                        try {
                            // Same flow as onRepairAccount below. Dialog 301 is shown before the
                            // repair starts and removed when it completes. The callback returns
                            // early if the fragment is detached by then. An error is rethrown into
                            // the local catch, so a failed repair and a failed reload both end
                            // with a toast and a finished activity.
                            EnmlAsyncTask enmlTask = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception e, Object output) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (e != null) {
                                            throw e;
                                        }
                                        loadNote();
                                    } catch (Exception ex) {
                                        LOGGER.error(ex);
                                        ToastUtils.showToastWithGravity(2131888872, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showDialog(301);
                            enmlTask.repairNote(getCurrentGuid(), linked, true, null);
                        } catch (Exception ex) {
                            LOGGER.error(ex);
                            ToastUtils.showToastWithGravity(2131888872, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }

                    @Override
                    public void onRepairAccount() {
                        betterRemoveDialog(312);

                        try {
                            EnmlAsyncTask enmlTask = new EnmlAsyncTask(getAccount(), new TaskCallback() {
                                @Override
                                public void complete(Exception e, Object output) {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    try {
                                        removeDialog(301);
                                        if (e != null) {
                                            throw e;
                                        }
                                        loadNote();
                                    } catch (Exception ex) {
                                        LOGGER.error(ex);
                                        ToastUtils.showToastWithGravity(2131888872, 1, Gravity.CENTER);
                                        finishActivity();
                                    }
                                }

                                @Override
                                public void cancel() {
                                }
                            });
                            showDialog(301);
                            enmlTask.repairNoteForAccount(getAccount(), getCurrentGuid(), linked, true);
                        } catch (Exception ex) {
                            LOGGER.error(ex);
                            ToastUtils.showToastWithGravity(2131888872, 1, Gravity.CENTER);
                            finishActivity();
                        }
                    }
                });
                return dlg;

            case 322:
                return buildEditorUnavailableDialog();
            case 304: {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                LayoutInflater inflater = mActivity.getLayoutInflater();
                View syncAlertDialog = inflater.inflate(2131559250, null);

                alert.setView(syncAlertDialog);

                String name = getAccount().getNotebooks().getNotebookName(linkedNotebookGuid, true);
                alert.setTitle(String.format(mActivity.getString(2131890102), name));

                final RadioGroup radioGroup = (RadioGroup) syncAlertDialog.findViewById(2131364295);
                RadioButton enableOfflineButton = (RadioButton) syncAlertDialog.findViewById(2131363710);
                // The offline option is offered only when the account may use offline notebooks.
                if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, getAccount())) {
                    enableOfflineButton.setVisibility(View.VISIBLE);
                } else {
                    enableOfflineButton.setVisibility(View.GONE);
                }

                // "Don't sync" starts checked, and radioInit is read after that. The OK button
                // writes a sync mode and requests a sync only when the user picked a different
                // option.
                RadioButton dontSync = (RadioButton) syncAlertDialog.findViewById(2131362853);
                dontSync.setChecked(true);

                final int radioInit = radioGroup.getCheckedRadioButtonId();

                alert.setPositiveButton(2131888854, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int selectedID = radioGroup.getCheckedRadioButtonId();

                        if (radioInit != selectedID) {
                            // NONE is written only if the checked id matches none of the three
                            // buttons.
                            SharePrivilege pref = SharePrivilege.NONE;
                            switch (selectedID) {
                                case 2131362853:
                                    LOGGER.info("Don't Sync Chosen");
                                    pref = SharePrivilege.NEVER;
                                    break;
                                case 2131363710:
                                    LOGGER.info("Offline Chosen");
                                    pref = SharePrivilege.ALL;
                                    break;
                                case 2131364490:
                                    LOGGER.info("Sync Chosen");
                                    pref = SharePrivilege.META;
                                    break;
                            }

                            ContentValues values = new ContentValues();
                            values.put("sync_mode", pref.getValue());
                            // Only the row for this linked notebook guid is updated. The sync
                            // request that follows is what applies the new mode.
                            getAccount().getDatabase().update(ScannableUris.LinkedNotebooks.linkedNotebooksUri, values,
                                    "guid=?",
                                    new String[]{linkedNotebookGuid});

                            SyncService.requestSync(Evernote.getAppContext(), null, "notebook {" + linkedNotebookGuid + "} not synced, " + getClass().getName());

                        }
                        // Every way out of this dialog (OK, the negative button or cancel)
                        // dismisses it and finishes the activity.
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                alert.setNegativeButton(2131887191, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        finishActivity();
                    }
                });
                return alert.create();
            }
            case 319:
                return RelatedContentManager.createEducationDialog(mActivity, 0);
            default:
                return super.buildDialog(dialogId, titleRes);
        }
    }

    public void setReadOnlyMode(boolean fullScreen) {
        // The flag is stored even with no activity; the views are only updated while one is
        // attached.
        this.fullScreen = fullScreen;
        if (mActivity != null) {
            // The keyword banner is shown only outside full screen.
            keywordHighlighter.updateVisibility(!fullScreen);
            // On tablets the page is reloaded and the activity's full-screen state follows the
            // flag. Phones only change the banner.
            if (ScreenUtil.isTablet()) {
                if (webView != null) {
                    webView.reload();
                }
                if (mActivity instanceof NoteViewActivity) {
                    NoteViewActivity activity = (NoteViewActivity) mActivity;
                    if (activity != null) {
                        activity.setFullScreen(fullScreen);
                    }
                }
            }
        }
    }

    @Override
    protected void onNoteRefreshed() {
        try {
            Tracker.logEvent("note", "note_action", "refresh", 0L);
            // The progress dialog is shown before the reload starts. Removing lockCheckRunnable
            // keeps a pending lock check from running during the reload.
            betterShowDialog(313, 2131890308);
            mHandler.removeCallbacks(lockCheckRunnable);
            getAccount().getSyncManager().reloadNote(getCurrentGuid(), linked, linkedNotebookGuid, sharingHelper, businessNote, lockListener);
            onNoteRemoteUpdated();
        } catch (Throwable t) {
            // On failure, the progress dialog is removed, the lock check stays cancelled and the
            // user gets a toast.
            betterRemoveDialog(313);
            mHandler.removeCallbacks(lockCheckRunnable);
            ToastUtils.showToast(2131888872, 1);
            LOGGER.error("reloadNote() exception:", t);
        }
    }

    @Override
    protected void onLockStateChanged() {
        // The page load state is reset before the reload starts, so the reloaded page begins from
        // a fresh state.
        pageLoadState.reset();
        onNoteRefreshed();
    }

    @Override
    protected void refreshReminderUI() {
        // reminder is assigned before the base refresh runs, so the base class sees the helper's
        // current value.
        reminder = noteHelper.getNoteGuid(0);
        super.refreshReminderUI();
    }

    public void startSlideshow() {
        startSlideshowWithParams(null, null);
    }

    @Override
    protected void initNoteHeaderView() {
        super.initNoteHeaderView();
        // A null key listener makes the title not editable from the keyboard, so the title stays
        // read-only in this view.
        titleEditText.setKeyListener(null);
    }

    /**
     * Runs the checkbox setup script once loading passes 25 percent. The check runs under syncLock
     * and skips the call after exit, when checkboxes are disabled, or once a checkbox block id
     * exists. While the id stays empty, each later progress event above 25 calls the script again.
     */
    class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!isAttachedToActivity()) {
                return;
            }

            // once the page is mostly loaded, set up the checkbox blocks in the page
            if (newProgress > 25) {
                synchronized (syncLock) {
                    if (!mbIsExited && checkBoxEnabled && TextUtils.isEmpty(noteHelper.getCheckBoxBlockId(0))) {
                        webView.loadUrl("javascript:initCheckBoxBlocks();");
                    }
                }
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // On phones the header container is the custom view unless the note is deleted. On tablets
        // it goes to the title area instead, through getTitleCustomView.
        if (!ScreenUtil.isTablet() && !isDeletedNote())
            return topContainer;
        else
            return null;
    }

    @Override
    public int getOptionMenuResId() {
        // Tablets and phones use different option menus.
        return ScreenUtil.isTablet() ? 2131623965 : 2131623964;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (!ScreenUtil.isTablet()) {
            return null;
        }
        // A view can have only one parent, so topContainer is detached before being handed to the
        // title area.
        ViewUtils.detachFromParent(topContainer);
        return topContainer;
    }

    public void startSlideshowWithParams(String guid, Integer resourceIndex) {
        Tracker.logEvent("internal_android_show", "NoteViewActivity/slideshow", "", 0L);
        openGallery(guid, resourceIndex);
    }

    public void initWebView() {
        // Nothing loads until mVisibleState reaches 2. A load failure is logged and shown as an
        // error dialog, not thrown.
        if (mVisibleState < 2) {
            return;
        }
        try {
            loadContent();
        } catch (Exception e) {
            LOGGER.error("Error initializing WebView", e);
            showErrorDialog(2131890415);
        }
    }

    @Override
    public void handleFragmentAction(Intent intent, int fragmentCode) {
        // Audio playback is paused before the action reaches the base class.
        audioPlayer.pause();

        super.handleFragmentAction(intent, fragmentCode);
    }

    /**
     * Resolves a shared note uri off the main thread and opens the note editor with the result.
     * The task is kept in scanTask. The progress bar is only touched while the fragment is
     * attached.
     */
    protected void openResolvedUri(final Uri uri) {
        (scanTask = new AsyncTask<Uri, Void, Uri>() {

            @Override
            protected void onPreExecute() {
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(true);
                }
            }

            @Override
            protected Uri doInBackground(Uri... params) {
                Uri noteUri = params != null && params.length > 0 ? params[0] : null;
                if (noteUri == null) {
                    return null;
                }
                List<String> paths = noteUri.getPathSegments();
                boolean linkedNote = linked;

                // The share key is the fourth path segment; it is used to look up the note guid
                String shareKey = null;
                String resolvedGuid = null;
                try {
                    // A uri with fewer than four path segments throws here. That is caught, and
                    // the second lookup still runs.
                    shareKey = paths.get(3);
                    String noteGuid;
                    // Linked notes try the share key lookup first and other notes try the linked
                    // guid lookup first. The block below tries the other one.
                    if (linkedNote) {
                        noteGuid = getAccount().getNoteRepository().getGuidFromShareKey(shareKey);
                    } else {
                        noteGuid = getAccount().getNoteRepository().getLinkedGuid(shareKey, false);
                    }

                    if (!TextUtils.isEmpty(noteGuid)) {
                        if (linkedNote) {
                            resolvedGuid = noteGuid;
                        }
                        // Only a linked note passes the found guid on. For other notes
                        // resolvedGuid is still null here.
                        return NoteLinkUtils.buildNoteUri(getAccount(), shareKey, resolvedGuid);
                    }
                } catch (Exception e) {
                    // retried below with the other lookup
                }

                // Not resolved; try the other kind of lookup
                boolean otherLookup = !linkedNote;
                // If this lookup also finds nothing or throws, the original uri is returned
                // unchanged. A null input returns null before either lookup.
                try {
                    String noteGuid;
                    if (otherLookup) {
                        noteGuid = getAccount().getNoteRepository().getGuidFromShareKey(shareKey);
                    } else {
                        noteGuid = getAccount().getNoteRepository().getLinkedGuid(shareKey, false);
                    }
                    if (!TextUtils.isEmpty(noteGuid)) {
                        return NoteLinkUtils.buildNoteUri(getAccount(), shareKey, otherLookup ? noteGuid : resolvedGuid);
                    }
                } catch (Exception e) {
                    // fall back to the original uri
                }
                // Passed through unchanged
                return noteUri;
            }

            // Open the editor with the resolved uri
            @Override
            protected void onPostExecute(Uri routeUri) {
                // After a detach, the result is dropped and no activity starts.
                if (isAttachedToActivity()) {
                    setProgressBarVisibility(false);

                    Intent intent = new Intent();
                    intent.setClass(mActivity.getApplicationContext(), CeNavigation.NoteActivityResolver.resolveNoteEditor());

                    // A null result from doInBackground leaves the intent with no data.
                    startActivity(intent.setData(routeUri));
                }
            }

        }).execute(new Uri[]{uri});
    }
    AsyncTask<Uri, Void, Uri> scanTask;
    protected final Runnable delayedRunnable;
}
