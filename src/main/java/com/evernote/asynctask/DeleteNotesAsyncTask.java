/*
 * Deletes a list of notes in the background and gathers the outcome in a DeleteResult that offers
 * an undo action. Each guid is checked for cancellation, a corrupt-state bit, a newer guid and
 * delete permission, and the note holds an edit lock while it is deleted. Notes moved to the trash
 * are recorded as processed and failed ones as skipped. The cursor opened for each note is closed
 * in a finally block.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.PermissionsHelper;

import flags.PermissionFlags;
import app.note.persist.EditLockManager;
import logging2.TagLogger;
import app.diagnostics2.BreadcrumbWriter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class DeleteNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger log = TagLogger.forTag(DeleteNotesAsyncTask.class.getSimpleName());

    /**
     * Guids of the notes to delete, handled in list order; inside the loop a guid may be swapped
     * for its updated value.
     */
    protected List<String> guids;
    /**
     * Passed to every NoteListCursor.forGuid call and on to the restore task, so undo uses the
     * same value.
     */
    protected boolean sync;

    public DeleteNotesAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, List<String> guids, boolean sync) {
        super(fragment, account);
        this.guids = guids;
        this.sync = sync;
    }

    @Override
    protected MultiNoteAsyncTask.MultiNoteResult doInBackground(Void... voids) {
        final Context appContext = Evernote.getAppContext();
        // The result needs the reference and the reference needs the result, so the reference
        // starts empty and is filled on the next line; the undo listener later reads the result
        // through it.
        final AtomicReference<DeleteResult> resultRef = new AtomicReference<>(null);
        final DeleteResult result = new DeleteResult(this, account, MultiNoteOperation.DELETE, 0, appContext, resultRef);
        resultRef.set(result);

        for(String guid : guids) {
            // Checked before each note, so notes already handled stay recorded in the partial
            // result returned here.
            if(isCancelled()) {
                log.debug("doInBackground - isCancelled() returned true so returning early");
                result.setFlag(true);
                return result;
            }

            // Counts every note attempted, including those later skipped.
            result.count++;

            NoteListCursor noteListCursor = NoteListCursor.forGuid(account, guid, sync);
            try {
                // make sure this is not a corrupted note
                final int noteAttributes = noteListCursor.getStateMask(0);
                // Reads the state mask of the cursor's first row; a note with this bit set is
                // skipped before any lock is taken.
                if (PermissionFlags.hasBit1(noteAttributes)) {
                    log.warn("doInBackground - skipped deleting a corrupted note");
                    result.addSkippedGuid(guid);
                    continue;
                }

                // Stays 1 unless no note is moved to the trash or an exception occurs.
                int numDeleted = 1;
                try {
                    // lock note for editing (unlock is in the finally block below)
                    String oldGuid = guid;
                    // Locked before the guid lookup; the finally block below unlocks whichever
                    // guid is current when it runs.
                    EditLockManager.getInstance().lockEditing(oldGuid);
                    // the note may have been given a new guid in the meantime
                    String updatedGuid = EvernoteService.findUpdatedGuid(account, oldGuid, 0);
                    // When the guid has changed, the lock and cursor follow it: the old lock is
                    // released, the old cursor closed, and both are reopened for the new guid, so
                    // the finally blocks release the right ones.
                    if (!oldGuid.equals(updatedGuid)) {
                        // unlock the old guid and lock the new guid
                        EditLockManager.getInstance().unlockEditing2(oldGuid);
                        guid = updatedGuid;
                        noteListCursor.close();
                        EditLockManager.getInstance().lockEditing(guid);
                        noteListCursor = NoteListCursor.forGuid(account, guid, sync);
                    }

                    // skip if user doesn't have permission to delete
                    if(PermissionsHelper.getPermissions(account, guid).noDelete) {
                        log.debug("doInBackground - no permission to delete note; skipping");
                        // The continue still runs both finally blocks, so the lock is released and
                        // the cursor closed; this note is added to neither list.
                        continue;
                    }

                    // A return of 0 from delete means nothing was moved to the trash, which is
                    // treated the same as an exception.
                    if (noteListCursor.delete(0) == 0) {
                        numDeleted = 0;
                    }
                } catch(Exception e) {
                    log.error("doInBackground - exception thrown getting lock or deleting note: ", e);
                    numDeleted = 0;
                } finally {
                    try {
                        // Runs on every path, including skips and exceptions; an unlock failure is
                        // only logged, so the loop goes on to the next note.
                        EditLockManager.getInstance().unlockEditing2(guid);
                    } catch (Exception e2) {
                        log.error("doInBackground - exception thrown unlocking note for editing: ", e2);
                    }
                }

                if (numDeleted != 0) {
                    // The breadcrumb uses the guid read back from the cursor, which after a guid
                    // change is the reopened one.
                    BreadcrumbWriter.logNote("via multi-select", noteListCursor.getGuidAt(0));
                    result.addProcessedGuid(guid);

                } else {
                    result.addSkippedGuid(guid);
                }
            } finally {
                // Closes whichever cursor is current, including one reopened after a guid change.
                if(noteListCursor != null) {
                    noteListCursor.close();
                }
            }
        }

        return result;
    }

}
