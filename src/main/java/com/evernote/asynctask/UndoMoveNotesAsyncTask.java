/*
 * Reverses a list of earlier note moves in the background, one MoveRecord at a time. For each
 * record it locks editing on the note's new guid, finds the note's current guid and its notebook,
 * and then runs a move pre-check. Only when the pre-check passes does it run a move, with both
 * tasks running synchronously on this thread. Every record adds one to result.count and ends up in
 * either the processed or the skipped guid list, and the lock is released in finally.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteFragment;

import java.io.IOException;
import java.util.List;

import app.note.persist.EditLockManager;
import logging2.TagLogger;

public class UndoMoveNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger LOG = TagLogger.forTag(UndoMoveNotesAsyncTask.class.getSimpleName());

    /**
     * One record per note to undo, each carrying its accounts, guids, notebook name and flags.
     */
    protected List<MoveNotesAsyncTask.MoveRecord> moves;


    public UndoMoveNotesAsyncTask(EvernoteFragment fragment, @NonNull Account2 account, List<MoveNotesAsyncTask.MoveRecord> moves) {
        super(fragment, account);
        this.moves = moves;
    }

    @Override
    protected MultiNoteResult doInBackground(Void... params) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.UNDO_MOVE);
        for (MoveNotesAsyncTask.MoveRecord move : moves) {
            result.count++;

            boolean failure = false;
            String oldGuid = null;
            String oldNotebookName = null;
            try {
                final Account2 acct = move.targetAccount;
                // allowTags is what selects the linked-notebook lookup below.
                boolean isBusiness = move.allowTags;

                EditLockManager.getInstance().lockEditing(move.newNoteGuid);
                // oldGuid is the value reported in the result; if an earlier step throws, it stays
                // null and null is added to the skipped list.
                oldGuid = EvernoteService.findUpdatedGuid(acct, move.newNoteGuid, 0);

                String newNotebookGuid;
                if (isBusiness) {
                    newNotebookGuid = acct.getSearchHelper().getLinkedNotebookGuid(oldGuid);
                } else {
                    newNotebookGuid = acct.getSearchHelper().getNotebookGuid(oldGuid, false);
                }
                oldNotebookName = acct.getSearchHelper().getNotebookName(oldGuid, isBusiness);
                final String newNotebookName = move.displayName;

                MoveNotePreCheckAsyncTask moveNotePreCheckAsyncTask =
                        new MoveNotePreCheckAsyncTask(Evernote.getAppContext(), acct, move.sourceAccount,
                                oldGuid, newNotebookGuid, isBusiness, move.oldNoteGuid, move.isLinked, null, oldNotebookName, newNotebookName, this.getClass().getName());
                // Both tasks run inline through doInBackgroundWork instead of being executed as
                // separate async tasks, so each record finishes before the next one starts.
                moveNotePreCheckAsyncTask.runInLegacyMode(false);
                moveNotePreCheckAsyncTask.doInBackgroundWork();
                boolean isMoveNotePreCheckPassed = moveNotePreCheckAsyncTask.backgroundWorkCompletedSuccessfully();

                if (isMoveNotePreCheckPassed) {
                    MoveNoteAsyncTask moveNoteAsyncTask = new MoveNoteAsyncTask(moveNotePreCheckAsyncTask.getMoveNotePreCheckerBridgerHelper());
                    moveNoteAsyncTask.doInBackgroundWork();
                    boolean isUndoMovePass = moveNoteAsyncTask.backgroundWorkCompletedSuccessfully();
                    if (!isUndoMovePass) {
                        failure = true;
                    }
                } else {
                    failure = true;
                }
            } catch (Exception e) {
                failure = true;
                LOG.error("doInBackground - exception thrown: ", e);

            } finally {
                try {
                    // Unlocks the same newNoteGuid that was locked, whether or not the undo
                    // succeeded; unlock errors are ignored.
                    EditLockManager.getInstance().unlockEditing2(move.newNoteGuid);
                } catch (IOException e) {
                }
                if (failure) {
                    result.addSkippedGuid(oldGuid);
                    LOG.debug("UNDO MOVE failed for note : " + oldNotebookName);
                } else {
                    result.addProcessedGuid(oldGuid);
                }
            }
        }
        return result;
    }
}
