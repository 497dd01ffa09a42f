/*
 * Duplicates one note and hands the copy's guid to a callback. doBackgroundWork first decides
 * whether the server's copyNote API may be used. If it may and the note has no unsynced local
 * changes, the copy is made on the personal or business session. Otherwise, or if that attempt
 * fails, the note is rebuilt locally under a fresh uuid: its files are copied, its resources get
 * new guids with their ink signatures carried over, its rows are written and flagged, and its
 * tags, thumbnail and snippet are copied. onPreExecute shows a progress dialog that onPostExecute
 * dismisses. workCompleted lets callers that run doBackgroundWork directly, outside the AsyncTask
 * lifecycle, check the outcome.
 */
package com.evernote.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Window;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LocalNoteStore;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.SyncService;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.AccountType;
import com.evernote.util.FileUtils2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;

import app.velvitra.VelviTraNoteRepository;
import app.obveto.VelviTraNote;
import app.note.persist.EditLockManager;
import app.note.persist.MetaInfo;
import app.notes.SaveNoteDoneIntentBuilder;
import app.scan.ScannableIntentKt;

import account3.Note;
import account3.NoteAttributes;
import account3.NotebookRestrictions;
import account3.Resource2;

import logging2.TagLogger;

import alnemex.ContentClass;
import alnemex.ExternalAppTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Duplicates a note, using the server-side copyNote API where allowed and otherwise copying it locally.
 */

public class DuplicateNoteAsyncTask extends AsyncTask<Void, Void, Note> {

    protected static final TagLogger LOG = TagLogger.forTag(DuplicateNoteAsyncTask.class.getSimpleName());

    /**
     * Each constructor sets only one of these two; the other stays null. onPreExecute and
     * onPostExecute test fragment for null to tell which constructor was used.
     */
    private EvernoteFragment fragment;
    private Activity activity;

    /**
     * Comes from the fragment in one constructor and from the default account in the other; every
     * provider query and write below goes through it.
     */
    private final Account2 account;
    private final String noteGuid;
    private boolean linkedNotebook;
    /**
     * Used as the notebook guid when querying linked-note and linked-resource tables. When
     * velviTraGuid is set, it is also the notebook the local copy is placed in.
     */
    private String linkedNotebookGuid;
    private String targetNotebookGuid;
    /**
     * When true, the local copy is written to the linked tables through addLinkedNotes2. The
     * server copy is then allowed only when the target is a business notebook and the source is a
     * business note.
     */
    private boolean copyToBusiness;
    private String velviTraGuid;
    private String velviTraNotebookGuid;

    private ProgressDialog progressDialog;
    private TaskCallback callback;
    /**
     * Set only by failures in the local copy path. onPostExecute passes it to the callback when no
     * note came back.
     */
    private Exception exception;

    /**
     * Written once at the end of doBackgroundWork as note != null; false until then.
     */
    private boolean workCompleted;

    /**
     * The account is taken from the fragment. callback may be null, as when the batch task drives
     * this class; onPostExecute checks for that.
     */
    public DuplicateNoteAsyncTask(EvernoteFragment fragment,
                                  String noteGuid,
                                  String linkedNotebookGuid,
                                  boolean linkedNotebook,
                                  String targetNotebookGuid,
                                  boolean copyToBusiness,
                                  String velviTraGuid, String velviTraNotebookGuid,
                                  TaskCallback callback) {

        this.fragment = fragment;
        this.account = fragment.getAccount();
        this.noteGuid = noteGuid;
        this.linkedNotebook = linkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.targetNotebookGuid = targetNotebookGuid;
        this.copyToBusiness = copyToBusiness;
        this.velviTraGuid = velviTraGuid;
        this.velviTraNotebookGuid = velviTraNotebookGuid;
        this.callback = callback;
    }

    /**
     * Activity variant: the account is the default account, and the progress dialog uses this
     * activity as its context.
     */
    public DuplicateNoteAsyncTask(Activity activity,
                                  String noteGuid,
                                  String linkedNotebookGuid,
                                  boolean linkedNotebook,
                                  String targetNotebookGuid,
                                  boolean copyToBusiness,
                                  String velviTraGuid, String velviTraNotebookGuid,
                                  TaskCallback callback) {

        this.activity = activity;
        this.account = ServiceLocator.defaultAccount();
        this.noteGuid = noteGuid;
        this.linkedNotebook = linkedNotebook;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.targetNotebookGuid = targetNotebookGuid;
        this.copyToBusiness = copyToBusiness;
        this.velviTraGuid = velviTraGuid;
        this.velviTraNotebookGuid = velviTraNotebookGuid;
        this.callback = callback;
    }

    /**
     * Builds a title-less dialog showing the duplicate-progress string; the caller shows it.
     */
    private ProgressDialog createProgressDialog(Context context) {

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setMessage(context.getString(R.string.note_duplicate_progress));

        return dialog;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // With no fragment, the activity from the second constructor is used.
        Context context = fragment == null ? activity : fragment.mActivity;
        progressDialog = createProgressDialog(context);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LOG.debug("onPreExecute/onDismiss - called");
            }
        });
        progressDialog.show();
    }

    /**
     * Records the copy's guid together with velviTraNotebookGuid and velviTraGuid. It is called
     * from both copy paths, and only after the copy exists.
     */
    private void insertDataToVelviTraNoteTable(String toNoteGuid) {
        if (!TextHelper.isEmpty(velviTraGuid)) {
            // Only runs when a VelviTra is given. The insert starts on subscribe() and its result
            // is not handled.
            new VelviTraNoteRepository().insert(new VelviTraNote(toNoteGuid, velviTraNotebookGuid, velviTraGuid, false, 0, true, false)).subscribe();
        }
    }

    /**
     * Meaningful only after doBackgroundWork has returned; the batch task reads it right after
     * calling doBackgroundWork.
     */
    public boolean backgroundWorkCompletedSuccessfully() {
        return workCompleted;
    }

    /**
     * Runs on the calling thread and returns the new Note, or null on failure. It is public so
     * DuplicateNotesAsyncTask can call it in a loop without starting an AsyncTask.
     */
    public Note doBackgroundWork(Void... params) {

        Context context = Evernote.getAppContext();
        Note note = null;
        boolean succeeded = false;

        boolean isCopyNoteApiUsageAllowed = false;
        AccountType accountType = AccountType.UNKNOWN;

        // Decide whether the note may be duplicated on the server with the copyNote API.

        try {

            // If anything here throws, accountType stays UNKNOWN and the server copy stays
            // disallowed, so the local path runs.
            accountType = account.getSearchHelper().getAccountType(noteGuid);

            // Example: a personal note with copyToBusiness false ends in the last branch and is
            // allowed. A business note bound for a notebook that is not business also ends there,
            // but fails the PERSONAL test and is copied locally.
            if (account.getNotebookProvider().isBusinessNotebook(targetNotebookGuid) && accountType == AccountType.BUSINESS) {

                isCopyNoteApiUsageAllowed = true;
            } else {

                if (copyToBusiness) {
                    isCopyNoteApiUsageAllowed = false;
                } else {
                    isCopyNoteApiUsageAllowed = accountType == AccountType.PERSONAL;
                }
            }
        } catch (Exception e) {
            LOG.error("doInBackground - exception thrown determining if copyNote API usage is allowed: ", e);
        }

        if (isCopyNoteApiUsageAllowed) {

            // The server copy is tried only when the note's row exists and is not dirty. A missing
            // row or a dirty note skips straight to the local copy.
            NoteListCursor noteListCursor = NoteListCursor.forGuid(account, noteGuid, linkedNotebook);
            if ((noteListCursor != null) && (noteListCursor.getCount() > 0)) {

                if (!noteListCursor.isDirty(0)) {

                    LOG.debug("doInBackground - note is not dirty");

                    NoteStoreCache syncConnection = null;
                    try {

                        // Business notes are copied through the business session taken from the
                        // main session; all others go through the main session itself.
                        EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
                        BaseSession sessionToUse = session;

                        if (accountType == AccountType.BUSINESS) {
                            LOG.debug("doInBackground - calling copyNote() on business session");
                            sessionToUse = session.getBusinessSession(context);
                        } else {
                            LOG.debug("doInBackground - calling copyNote() on personal Evernote session");
                        }

                        // The connection is released in the finally block whether copyNote returns
                        // or throws.
                        syncConnection = sessionToUse.getSyncConnection();
                        note = sessionToUse.copyNote(syncConnection, noteGuid, targetNotebookGuid);

                        if (note != null) {
                            LOG.debug("doInBackground - duplicated note via copyNote API successfully");

                            // The VelviTra row uses the guid the server gave the copy.
                            insertDataToVelviTraNoteTable(note.getGuid());

                            // succeeded is set only after the VelviTra insert and the sync
                            // request. Any exception before this leaves it false, so the local
                            // copy runs.
                            SyncService.requestSync(Evernote.getAppContext(), null, "DuplicateNoteAsyncTask::doInBackground");

                            succeeded = true;
                        } else {
                            LOG.warn("doInBackground - calling copyNote() returned a null Note object");
                        }
                    } catch (Exception e) {
                        LOG.error("doInBackground - exception thrown during copyNote API call attempt: ", e);
                    } finally {
                        if (syncConnection != null) {
                            syncConnection.release();
                        }
                    }
                }
            }
            // Released whether or not the server copy was attempted.
            if (noteListCursor != null) {
                noteListCursor.release();
            }
        }

        // If we've reached here, then we need to duplicate the note locally.

        if (!succeeded || (note == null)) {

            // Reached when the server copy was not allowed, was skipped, threw, or returned null.
            LOG.debug("doInBackground - duplicating note via manual duplication of note");

            // The fresh guid names both the new content directory and the new database rows.
            String newNoteGuid = Evernote.generateUuid();
            // Keyed by the source resource guids while reading; rekeyed to the new resource guids
            // in the loop further down.
            Map<String, String> resourceInkSigs = new HashMap<String, String>();

            Cursor tagCursor = null;
            try {

                // Downloads the source first when its content is not cached, so the directory copy
                // and row read below have data.
                if (!account.getSearchHelper().isContentCached(noteGuid, linkedNotebook)) {
                    account.getNoteProvider().downloadNote(Evernote.getAppContext(), noteGuid, linkedNotebookGuid, linkedNotebook);
                }
                // The source is locked while it is read and copied. The finally block unlocks it
                // even on failure, and only logs an unlock error.
                EditLockManager.getInstance().lockEditing(noteGuid);

                // Personal notes are read from the notes table by guid. Linked notes also need the
                // linked notebook guid to match.
                if (!linkedNotebook) {
                    tagCursor = account.getTagProvider().query(ScannableUris.Notes.notesUri, null, "guid = ?", new String[]{ noteGuid }, null);
                } else {
                    tagCursor = account.getTagProvider().query(ScannableUris.LinkedNotes.linkedNotesUri, null, "linked_notebook_guid=? AND guid=?", new String[]{ linkedNotebookGuid, noteGuid }, null);
                }

                if (tagCursor != null) {
                    if (tagCursor.moveToFirst()) {
                        // Reads the first matching row into a Note. If no row matches, note stays
                        // null and the insert below is skipped.
                        note = (linkedNotebook)
                                ? SyncService.noteFromCursor(account, tagCursor, true)
                                : SyncService.noteFromCursor(account,  tagCursor, true);
                    }
                }

                // The destination path is built with copyToBusiness as its linked flag, so the
                // files land under the store the rows are written to.
                final String oldRes = account.getNoteProvider().getNotePath2(noteGuid, linkedNotebook, false);
                final String newRes = account.getNoteProvider().getNotePath2(newNoteGuid, copyToBusiness, true);

                FileUtils2.copyDirectory(new File(oldRes), new File(newRes));

                Cursor resourceCursor = null;
                try {
                    // Reads each resource's guid and ink signature from the personal or linked
                    // resource table, matching the source's own table.
                    resourceCursor = (!linkedNotebook)
                            ? account.getTagProvider().query(ScannableUris.Resources2.uri, new String[]{ "guid", "ink_signature"}, "note_guid=?", new String[]{ noteGuid }, null)
                            : account.getTagProvider().query(ScannableUris.LinkedResources.uri, new String[]{ "guid", "ink_signature"}, "note_guid=?", new String[]{ noteGuid }, null);

                    if (resourceCursor != null && resourceCursor.moveToFirst()) {
                        do {
                            resourceInkSigs.put(resourceCursor.getString(0), resourceCursor.getString(1));
                        } while (resourceCursor.moveToNext());
                    }
                } finally {
                    if (resourceCursor != null) {
                        resourceCursor.close();
                    }
                }
            } catch (Exception ex) {

                // Any failure above records the exception and clears note, so nothing is inserted.
                // The cursor is still closed and the lock released.
                exception = ex;
                note = null;
                LOG.error("exception while copying note", ex);

            } finally {
                if (tagCursor != null) {
                    tagCursor.close();
                }
                try {
                    EditLockManager.getInstance().unlockEditing2(noteGuid);
                } catch (Exception e) {
                    LOG.debug("exception while unlocking note", e);
                }
            }

            String targetGuid = targetNotebookGuid;
            NotebookRestrictions restrictions = null;

            // For a business copy, the notebook record supplies the notebook guid and permissions
            // that are passed as restrictions to addLinkedNotes2.
            if (copyToBusiness) {
                NotebookUtil.NotebookRecord nr = account.getNotebookProvider().getNotebookInfo(targetNotebookGuid);
                targetGuid = nr.notebookGuid;
                restrictions = nr.permissions;
            }

            if (note != null) {

                note.setGuid(newNoteGuid);
                // With a VelviTra, the copy goes to the notebook passed as linkedNotebookGuid (the
                // source's notebook in the batch task), not the target.
                String notebookGuidToInsert = (!TextUtils.isEmpty(velviTraGuid)) ? linkedNotebookGuid : targetGuid;
                note.setNotebookGuid(notebookGuidToInsert);
                // Update sequence number 0 and fresh created and updated times keep the copy from
                // carrying the source's sync and date values.
                note.setUpdateSequenceNum(0);

                long now = System.currentTimeMillis();
                note.setCreated(now);
                note.setUpdated(now);

                // update resource guid (a note without attachments has no resource list)
                for (Resource2 resource : note.getResources() != null ? note.getResources() : new ArrayList<Resource2>()) {
                    // Each resource gets a new uuid and the new note guid. Its ink signature moves
                    // to the new key. Example: old guid A with signature s becomes new guid B with
                    // s, and A is removed. Resources with no signature, or an empty one, end up
                    // with no entry.
                    resource.setNoteGuid(newNoteGuid);
                    String resourceGuid = resource.getGuid();
                    String newResGuid = Evernote.generateUuid();
                    String inkSig = resourceInkSigs.get(resourceGuid);
                    resourceInkSigs.remove(resourceGuid);
                    if (!TextUtils.isEmpty(inkSig)) {
                        resourceInkSigs.put(newResGuid, inkSig);
                    }

                    resource.setGuid(newResGuid);
                }

                // The store APIs take lists, so the single note is wrapped.
                List<Note> dup = new ArrayList<Note>();
                dup.add(note);

                // copy data into database
                try {

                    // The new guid is locked while its rows are written and is always unlocked in
                    // the finally block.
                    EditLockManager.getInstance().lockEditing(newNoteGuid);

                    if (!copyToBusiness) {
                        // After the insert, ink signatures are restored per new resource guid. The
                        // new note and its resources are then flagged dirty and cached, matched by
                        // the new guid.
                        LocalNoteStore.addNotes2(account, dup, null, null, true);

                        ContentValues values = new ContentValues();
                        for (String guid : resourceInkSigs.keySet()) {
                            values.clear();
                            values.put("ink_signature", resourceInkSigs.get(guid));
                            account.getSyncClock().update(ScannableUris.Resources2.uri, values, "guid=?", new String[] { guid });
                        }

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached",
                                1);
                        account.getSyncClock().update(ScannableUris.Notes.notesUri,
                                values, "notes.guid=?", new String[] { newNoteGuid });

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached",1);
                        account.getSyncClock().update(ScannableUris.Resources2.uri,
                                values, "resources.note_guid = ?", new String[] { newNoteGuid });

                    } else {

                        // Same steps as the personal branch, but against the linked tables, with
                        // the target notebook and its restrictions.
                        LocalNoteStore.addLinkedNotes2(account, dup, targetNotebookGuid, null, restrictions, true);

                        ContentValues values = new ContentValues();
                        for (String guid : resourceInkSigs.keySet()) {
                            values.clear();
                            values.put("ink_signature", resourceInkSigs.get(guid));
                            account.getSyncClock().update(ScannableUris.LinkedResources.uri, values, "guid=?", new String[] { guid });
                        }

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getSyncClock().update(ScannableUris.LinkedNotes.linkedNotesUri, values, "linked_notes.guid=?", new String[] { newNoteGuid });

                        values.clear();
                        values.put("dirty", 1);
                        values.put("cached", 1);
                        account.getSyncClock().update(ScannableUris.LinkedResources.uri, values, "linked_resources.note_guid = ?", new String[] { newNoteGuid });
                    }

                    // succeeded is set once the rows exist. A later exception still nulls note, so
                    // the success branch below does nothing and the else branch does not run its
                    // cleanup.
                    succeeded = true;
                    insertDataToVelviTraNoteTable(note.getGuid());

                    // Tags are applied as a change from an empty list to the note's tag names (a
                    // note without tags has no tag list).
                    EvernoteService.updateNoteTags2(account, newNoteGuid, copyToBusiness? targetNotebookGuid: null, new ArrayList<String>(),
                            note.getTagNames() != null ? note.getTagNames() : new ArrayList<String>());
                    // Copies the source's thumbnail to the new guid when one exists.
                    Bitmap bitmap = ProviderUtils.getThumbnailBitmap(this.noteGuid, this.account);
                    if (bitmap != null) {
                        ProviderUtils.putThumbnailBitmap(newNoteGuid, bitmap, this.account);
                    }

                    String linkPath = null;

                    Cursor snippetCursor = null;
                    try {
                        // Takes the first snippet of the source. The update changes only a snippet
                        // row that already exists for the new guid.
                        snippetCursor = this.account.getTagProvider().query(ScannableUris.NotebookSnippets.snippetsUri, new String[] { "snippet" }, "snippets_table.note_guid = ?", new String[] { this.noteGuid }, null);
                        if (snippetCursor != null && snippetCursor.moveToFirst()) {
                            linkPath = snippetCursor.getString(0);
                        }
                        if (!TextUtils.isEmpty(linkPath)) {
                            ContentValues snippetValues = new ContentValues();
                            snippetValues.put("snippet", linkPath);
                            this.account.getSyncClock().update(ScannableUris.NotebookSnippets.snippetsUri, snippetValues, "snippets_table.note_guid=?", new String[] { newNoteGuid });
                        }
                    } finally {
                        if (snippetCursor != null) {
                            snippetCursor.close();
                        }
                    }
                } catch (Exception ex) {

                    // Clears note so that neither success handling nor the caller sees a partial
                    // copy; the new guid is still unlocked below.
                    exception = ex;
                    note = null;
                    LOG.debug("exception while copying note", ex);
                } finally {
                    try {
                        EditLockManager.getInstance().unlockEditing2(newNoteGuid);
                    } catch (Exception e) {
                        LOG.debug("could not unlock editing...");
                    }
                }

                if (succeeded) {

                    if (note != null) {

                        // Notes whose content class has an external target notify that target with
                        // metadata, including any application data. All others send a save-done
                        // broadcast.
                        ContentClass contentClass = ContentClass.fromNote(note.getAttributes());

                        ExternalAppTarget target = contentClass.getTarget();
                        if (target != null) {
                            MetaInfo metaInfo =
                                    new MetaInfo()
                                            .setGuid2(note.getGuid())
                                            .setUserId(account)
                                            .setContentClass(contentClass)
                                            .setUpdated(note.getUpdated());
                            if (note.getAttributes() != null) {
                                if (note.getAttributes().isSetApplicationData()) {
                                    metaInfo.putAllAppData(note.getAttributes().getApplicationData().getFullMap());
                                }
                            }

                            target.onNoteSent(metaInfo, 1);
                        } else {

                            NoteAttributes attributes = note.getAttributes();
                            // The reminder flag is true when any of the three reminder fields is
                            // set on the copied attributes.
                            boolean reminderChanged = attributes.isSetReminderDoneTime() ||
                                                      attributes.isSetReminderOrder() ||
                                                      attributes.isSetReminderTime();

                            ScannableIntentKt.sendScannableBroadcast(context,
                                    new SaveNoteDoneIntentBuilder()
                                            .withNoteGuid(newNoteGuid)
                                            .withNoteType(1)
                                            .withReminderChanged(reminderChanged)
                                            .withAccount(account).getIntent());
                        }

                        // Requested only after a complete local copy, and after the notification.
                        SyncService.requestSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP), "duplicate note," + this.getClass().getName());
                    }
                } else {

                    // the note could not be added, so remove what was written of the copy
                    try {
                        // Deletes from the linked or personal notes table, chosen by
                        // copyToBusiness as in the insert; a cleanup error is only logged.
                        account.getSearchHelper().deleteNote(newNoteGuid, copyToBusiness ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri);
                    } catch (Exception e) {
                        LOG.debug("unable to cleanup failed note copy", e);
                    }
                    note = null;
                }
            }
        }

        // Any null result from either path counts as not completed.
        workCompleted = note != null;

        return note;
    }

    @Override
    protected Note doInBackground(Void... params) {
        // The AsyncTask entry point only delegates, so the batch task and this task share one code
        // path.
        return doBackgroundWork();
    }

    @Override
    protected void onCancelled(Note note) {
        LOG.debug("onCancelled - called");
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Note note) {

        super.onPostExecute(note);

        // With a detached fragment, this returns before the dialog is dismissed and before the
        // callback runs.
        if ((fragment != null) && !fragment.isAttachedToActivity()) {
            return;
        }

        progressDialog.dismiss();

        if (callback != null) {
            if (note != null) {
                // On success the callback gets the new guid, followed by the target notebook guid
                // for business copies. On failure it gets the exception, which can be null, for
                // example when no source row was found.
                callback.complete(null, copyToBusiness? new String[] { note.getGuid(), targetNotebookGuid } : new String[] { note.getGuid() });
            } else {
                callback.complete(exception, null);
            }
        }
    }
}
