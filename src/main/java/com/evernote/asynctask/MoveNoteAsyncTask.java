/*
 * Moves one note into another notebook off the UI thread, driven by the MoveRequest that the
 * constructor stores. doInBackgroundWork first resolves the target notebook's current guid and
 * holds an UpdateGuidFetcher lock on it for the whole move, releasing it in a finally block. When
 * the request is flagged localOnly or sameAccount, the note's local rows and counters are
 * rewritten in place. Every other move hands the note's meta info to NoteDraft.moveNoteToSpace,
 * which yields a new note guid. Both paths broadcast a save-done intent and request a sync, and
 * onPostExecute reports the outcome stored in the exception field with a toast.
 */
package com.evernote.asynctask;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.android.room.types.ItemType;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidFetcher;
import app.download.DownloadStats;
import note.merge.NoteMerger;
import app.note.persist.EditLockManager;
import app.note.persist.MetaInfo;
import app.note.persist.MetaInfoLoader;
import app.note.persist.NoteDraft;
import app.notes.SaveNoteDoneIntentBuilder;
import app.scan.ScannableIntentKt;
import logging2.TagLogger;

import java.io.IOException;

public class MoveNoteAsyncTask extends AsyncTask<Void, Void, Void> {

    /**
     * Carries every input of one move plus the flags computed by the pre-check; the task reads it
     * and overwrites newNotebookGuid at the start of the background work.
     */
    public static class MoveRequest {
        protected Context context;
        protected Account2 account;
        protected Account2 targetAccount;
        protected String noteGuid;
        protected String sourceNotebookGuid;
        protected boolean sourceLinked;
        protected String targetNotebookGuid;
        protected boolean targetLinked;
        protected ActivityRequestHandler progressListener;
        protected String oldNotebookName;
        protected String newNotebookName;
        protected String newNotebookGuid;
        protected String trackingSource;

        private Exception exception;
        protected boolean localOnly;
        protected boolean sameAccount;
        protected NotebookUtil.NotebookRecord sourceNotebook;
        protected NotebookUtil.NotebookRecord targetNotebook;
        protected boolean syncFlag;
        protected boolean refreshUi;

        public MoveRequest(Context context,
                           Account2 account,
                           Account2 targetAccount,
                           String noteGuid,
                           String sourceNotebookGuid,
                           boolean sourceLinked,
                           String targetNotebookGuid,
                           boolean targetLinked,
                           ActivityRequestHandler progressListener,
                           String oldNotebookName,
                           String newNotebookName,
                           String trackingSource,
                           Exception exception,
                           String newNotebookGuid,
                           boolean localOnly,
                           boolean sameAccount,
                           NotebookUtil.NotebookRecord sourceNotebook,
                           NotebookUtil.NotebookRecord targetNotebook,
                           boolean syncFlag,
                           boolean refreshUi) {

            this.context = context;
            this.account = account;
            // A null target account falls back to the source account, so later code can use
            // targetAccount without a null check.
            this.targetAccount = targetAccount != null ? targetAccount : account;
            this.noteGuid = noteGuid;
            this.sourceNotebookGuid = sourceNotebookGuid;
            this.sourceLinked = sourceLinked;
            this.targetNotebookGuid = targetNotebookGuid;
            this.targetLinked = targetLinked;
            this.progressListener = progressListener;
            this.oldNotebookName = oldNotebookName;
            this.newNotebookName = newNotebookName;
            this.trackingSource = trackingSource;

            this.exception = exception;
            this.newNotebookGuid = newNotebookGuid;
            this.localOnly = localOnly;
            this.sameAccount = sameAccount;
            this.sourceNotebook = sourceNotebook;
            this.targetNotebook = targetNotebook;
            this.syncFlag = syncFlag;
            this.refreshUi = refreshUi;
        }
    }

    /**
     * Set only when the background work catches an exception; null counts as success and decides
     * both the toast shown and the value of backgroundWorkCompletedSuccessfully.
     */
    private Exception exception;

    protected MoveRequest request;

    /**
     * Guid returned by NoteDraft.moveNoteToSpace; it stays null on the in-place path and whenever
     * the cross-space move fails before that call returns.
     */
    protected String newGuid;

    public MoveNoteAsyncTask(MoveRequest request) {
        this.request = request;
    }

    /**
     * Also returns true before the task has run, since the exception field starts null.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return exception == null;
    }

    public Void doInBackgroundWork(Void... params) {

        // Whatever newNotebookGuid the request carried is replaced by the target notebook's
        // current guid from UpdateGuidFetcher; every later use, including the unlock in the
        // finally block, reads this value.
        request.newNotebookGuid = UpdateGuidFetcher.getInstance().fetchUpdateGuid(request.targetAccount,
                request.targetNotebookGuid);

        try {
            // The lock on the target notebook guid is held for the rest of the move and released
            // in the outer finally block even when a step throws.
            UpdateGuidFetcher.getInstance().lock2(request.newNotebookGuid);

            LOG.debug("starting note move...");

            if (request.localOnly || request.sameAccount) {
                // The note's guid may have changed since the request was built, so the rows below
                // are matched by the updated guid rather than by request.noteGuid.
                String guid = EvernoteService.findUpdatedGuid(request.account, request.noteGuid, 0);
                ContentValues cv = new ContentValues();
                if (request.sameAccount) {

                    Tracker.trackEvent("internal_android_option", request.trackingSource, "move_business_to_business", 0);

                    // Both the linked notebook's notebookGuid and its record guid are written, and
                    // dirty plus was_moved mark the row for the next sync.
                    cv.put("notebook_guid", request.targetNotebook.notebookGuid);
                    cv.put("linked_notebook_guid", request.targetNotebook.guid);
                    cv.put("dirty", true);
                    cv.put("was_moved", true);
                    // The draft JSON is written before the row update, with the flag set to true
                    // here and false in the personal branch.
                    NoteMerger.writeDraftJson(request.account, guid, true);
                    int rows = request.account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, cv,
                            "guid=?", new String[]{guid});
                    // Counters change only when a note row was actually updated, so a missing row
                    // leaves both notebooks' counts as they were.
                    if (rows > 0) {
                        request.account.getNotebookProvider().updateNoteCount(request.sourceNotebook.notebookGuid,
                                request.sourceLinked, false, 1);
                        request.account.getNotebookProvider().updateNoteCount(request.targetNotebook.notebookGuid,
                                request.targetLinked, true, 1);
                    }

                    cv.clear();

                    cv.put("linked_notebook_guid", request.targetNotebook.guid);

                    // Shortcuts that point at this note follow it to the new linked notebook; when
                    // any row changed, the timestamp, changed flag and broadcast let listeners
                    // refresh.
                    rows = request.account.getSyncClock().update(ScannableUris.Shortcuts.shortcutsUri, cv,
                            "shortcut_type=? AND identifier=?", new String[]{ItemType.NOTE.getValue(), guid});
                    if (rows > 0) {
                        request.account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis());
                        request.account.shortcuts().setShortcutsChanged(true);

                        final Intent intent = new Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED");
                        ScannableIntentKt.sendScannableBroadcast(request.context, intent);
                    }
                    cv.clear();

                    cv.put("linked_notebook_guid", request.targetNotebook.guid);
                    rows = request.account.getSyncClock().update(ScannableUris.LinkedNoteAttrData.uri, cv,
                            "guid=?", new String[]{guid});

                    // update resources and their corresponding resource data
                    cv.clear();

                    // Each resource of the note gets its app-data rows repointed one guid at a
                    // time; cv is cleared inside the loop so each update carries only
                    // linked_notebook_guid.
                    Cursor cur = request.account.getTagProvider().query(ScannableUris.LinkedResources.uri,
                            new String[]{"guid"},
                            "note_guid =?", new String[]{guid}, null);
                    if (cur != null) {
                        try {
                            if (cur.moveToFirst()) {
                                do {

                                    cv.put("linked_notebook_guid", request
                                            .targetNotebook.guid);
                                    String resourceGuid = cur.getString(0);
                                    request.account.getSyncClock().update(ScannableUris.LinkedResourceAppData.uri,
                                            cv, "guid=?", new String[]{resourceGuid});
                                    cv.clear();
                                } while (cur.moveToNext());
                            }
                        } finally {
                            // Closing in finally releases the cursor even when an update inside
                            // the loop throws.
                            cur.close();
                        }
                    }
                    cv.clear();

                    // The resource rows themselves are updated in one statement by note_guid and
                    // marked dirty so they are uploaded with the note.
                    cv.put("linked_notebook_guid", request.targetNotebook.guid);
                    cv.put("dirty", true);
                    rows = request.account.getSyncClock().update(ScannableUris.LinkedResources.uri, cv,
                            "note_guid=?", new String[]{guid});

                    request.account.getLinkedNotesHelper().moveToLinkedNotebook(guid, request.targetNotebook.guid);

                } else {
                    Tracker.trackEvent("internal_android_option", request.trackingSource, "move_personal_to_personal", 0);
                    cv.put("notebook_guid", request.newNotebookGuid);
                    cv.put("dirty", true);
                    NoteMerger.writeDraftJson(request.account, guid, false);
                    // This branch updates notebook_guid in the Notes table rather than in the
                    // linked-note tables used by the branch above.
                    int rows = request.account.getSyncClock().update(ScannableUris.Notes.notesUri, cv, "guid=?",
                            new String[]{guid});

                    if (rows > 0) {
                        request.account.getNotebookProvider().updateNoteCount(request.sourceNotebookGuid,
                                request.sourceLinked, false, 1);
                        request.account.getNotebookProvider().updateNoteCount(request.newNotebookGuid,
                                request.targetLinked, true, 1);

                        //Updating fields which track note's size
                        long noteSizeInBytes = request.account.getSearchHelper().getNoteSize(guid);
                        // The same size moves between notebooks: for a note of 2048 bytes the
                        // source is adjusted by -2048 and the target by +2048, leaving the total
                        // unchanged.
                        request.account.getNotebookProvider().adjustNotebookSize(request.sourceNotebookGuid, -noteSizeInBytes);
                        request.account.getNotebookProvider().adjustNotebookSize(request.newNotebookGuid, noteSizeInBytes);
                    }
                }

                // The broadcast carries the original request guid with note type 4 and syncFlag as
                // the reminder-changed value.
                final Intent intent = new SaveNoteDoneIntentBuilder().withNoteGuid(request.noteGuid)
                        .withNoteType(4).withReminderChanged(request.syncFlag).getIntent();
                ScannableIntentKt.sendScannableBroadcast(request.context, intent);
            } else {

                // This block only records an analytics event; the label comes from whether each
                // side is linked and whether its record has a non-zero businessId, and some
                // combinations, such as an unlinked source with a non-business target record,
                // record none.
                if (!request.sourceLinked) {
                    if (request.targetNotebook != null) {
                        if (request.targetNotebook.businessId != 0) {
                            Tracker.trackEvent("internal_android_option", request.trackingSource, "move_personal_to_business", 0);
                        }
                    } else {
                        Tracker.trackEvent("internal_android_option", request.trackingSource, "move_personal_to_joined", 0);
                    }
                } else {
                    if (request.sourceNotebook != null) {
                        if (request.sourceNotebook.businessId != 0) {
                            Tracker.trackEvent("internal_android_option", request.trackingSource, request.targetLinked ?
                                    "move_business_to_joined" : "move_business_to_personal", 0);
                        }
                    } else if (request.targetLinked) {
                        Tracker.trackEvent("internal_android_option", request.trackingSource,
                                request.targetNotebook.businessId != 0 ? "move_joined_to_business" : "move_joined_to_joined", 0);
                    } else {
                        Tracker.trackEvent("internal_android_option", request.trackingSource, "move_joined_to_personal", 0);
                    }
                }

                LOG.debug("checking if resource has been downloaded");
                NoteHelper noteHelper = request.account.getSearchHelper();
                // When the note still has resources waiting to download, their download tracking
                // for the source notebook is reset before the note leaves it.
                if (noteHelper.countPendingResources(request.noteGuid, request.sourceLinked) > 0) {
                    DownloadStats downloadStats = request.account.getDownloadStats();
                    downloadStats.resetResourceDownloads(request.noteGuid, request.sourceNotebookGuid, request.sourceLinked);
                }
                LOG.debug("checking complete - resource has been downloaded");

                String guid = request.noteGuid;
                // The note is locked against editing while its meta info is read and moved; the
                // finally block unlocks whichever guid is current at that point.
                EditLockManager.getInstance().lockEditing(guid);
                try {
                    MetaInfo metaInfo = MetaInfoLoader.getMetaInfo3(request.account, request.noteGuid, request.sourceLinked);
                    if (metaInfo != null) {
                        metaInfo.setGuid2(request.noteGuid);
                    } else {
                        // No meta info for the current guid: continue with the updated guid.
                        EditLockManager.getInstance().unlockEditing2(request.noteGuid);
                        // guid is cleared before the lookup so that, if it throws, the finally
                        // block does not unlock the old guid a second time.
                        guid = null;
                        String updatedGuid = EvernoteService.findUpdatedGuid(request.account, request.noteGuid, 0);
                        // An empty result, or the same guid again, means no newer guid exists, so
                        // the move stops with an exception that the outer catch records.
                        if (TextUtils.isEmpty(updatedGuid) || updatedGuid.equals(request.noteGuid)) {
                            throw new Exception("old and new guid not valid");
                        }

                        LOG.info("changing the note guid to =" + updatedGuid);

                        EditLockManager.getInstance().lockEditing(updatedGuid);
                        guid = updatedGuid;
                        metaInfo = MetaInfoLoader.getMetaInfo3(request.account, guid, request.sourceLinked);
                        metaInfo.setGuid2(guid).setUserId(request.targetAccount);
                    }
                    // Source and destination are set on the meta info before the move; the
                    // destination uses the target notebook guid resolved at the start.
                    metaInfo.setNotebook(request.sourceNotebookGuid, request.sourceLinked);
                    metaInfo.setMoveToNotebook(request.newNotebookGuid, request.targetLinked);

                    // moveNoteToSpace produces the note's guid in the target account; the
                    // broadcast below reports both the old and the new guid.
                    newGuid = NoteDraft.moveNoteToSpace(request.context, metaInfo, request.account, request.targetAccount);

                    final Intent intent = new SaveNoteDoneIntentBuilder().withNoteType(4)
                            .withOldGuid(request.noteGuid).withNoteGuid(newGuid).withLinked(request.targetLinked)
                            .withReminderChanged(request.syncFlag).withAccount(request.targetAccount).getIntent();
                    ScannableIntentKt.sendScannableBroadcast(request.context, intent);
                } finally {
                    EditLockManager.getInstance().unlockEditing2(guid);
                }
            }

            // refreshUi only restarts the reminder service; the sync below is requested on both
            // paths.
            if (request.refreshUi) {
                Context context = Evernote.getAppContext();
                ReminderUtil.startReminderService(context);
            }

            SyncService.requestSync(Evernote.getAppContext(), null, "note move," + getClass().getName());

        } catch (Exception ex) {
            LOG.error("[POTENTIAL-DATA-LOSS] Move note failed.", ex);
            SystemUtils.reportException(ex);
            exception = ex;
        } finally {
            try {
                // A failure to release the lock is ignored so it cannot replace the result already
                // recorded.
                UpdateGuidFetcher.getInstance().unlock(request.newNotebookGuid);
            } catch (IOException e) {
                // no handle.
            }
        }
        return null;
    }

    public String newNoteGuid() {
        // On the in-place path the note keeps request.noteGuid; otherwise the guid from
        // moveNoteToSpace is returned, which is null until that call succeeds.
        return request.localOnly || request.sameAccount ? request.noteGuid : newGuid;
    }

    @Override
    protected void onCancelled() {
        // Cancellation only hides progress; rows already updated by the background work stay as
        // they are.
        if (request.progressListener != null) {
            request.progressListener.hideProgress();
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return doInBackgroundWork(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Progress is hidden before either toast is shown, on success and on failure alike.
        if (request.progressListener != null) {
            request.progressListener.hideProgress();
        }
        if (exception != null) {
            LOG.error("move note failed", exception);

            // Network reachability is checked only here, to choose the error text; the stored
            // exception itself is not inspected.
            if (AppHelper.isNetworkUnreachable(request.context)) {
                ToastUtils.showText(request.context.getResources().getString(R.string.move_note_error_desc_network_error), Toast.LENGTH_LONG);
            } else {
                ToastUtils.showText(request.context.getResources().getString(R.string.move_note_error_desc_common), Toast.LENGTH_LONG);
            }

        } else {
            // show positive toast message;
            ToastUtils.showText(request.context.getResources().getString(R.string.toast_move_note_msg).replace("%1$s", request.oldNotebookName).replace("%2$s", request.newNotebookName), Toast.LENGTH_LONG);
        }
    }


    /**
     * Logger tagged with this class's simple name; both the background work and onPostExecute
     * write to it.
     */
    protected static final TagLogger LOG = TagLogger.forTag(MoveNoteAsyncTask.class.getSimpleName());

}
