/*
 * Duplicates a list of notes one after another on the background thread by calling
 * DuplicateNoteAsyncTask.doBackgroundWork directly for each note, with no dialog or callback. Each
 * note's own notebook guid is looked up and passed in as the linked notebook guid. Outcomes are
 * collected in a MultiNoteResult tagged DUPLICATE.
 */
package com.evernote.asynctask;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;

import java.util.List;

import logging2.TagLogger;

public class DuplicateNotesAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger LOG = TagLogger.forTag(DuplicateNotesAsyncTask.class.getSimpleName());

    /**
     * Kept so each per-note task can be built from the fragment; those tasks take their account
     * from it.
     */
    private EvernoteFragment fragment2;
    private List<String> noteGuids;
    private boolean linkedNotebook;
    private String targetNotebookGuid;
    private boolean copyToBusiness;
    private String velviTraGuid;
    private String velviTraNotebookGuid;

    public DuplicateNotesAsyncTask(EvernoteFragment fragment, @NonNull Account2 account,
                                   List<String> noteGuids,
                                   boolean linkedNotebook,
                                   String targetNotebookGuid,
                                   boolean copyToBusiness,
                                   String velviTraGuid, String velviTraNotebookGuid) {

        super(fragment, account);

        this.fragment2 = fragment;
        this.noteGuids = noteGuids;
        this.linkedNotebook = linkedNotebook;
        this.targetNotebookGuid = targetNotebookGuid;
        this.copyToBusiness = copyToBusiness;
        this.velviTraGuid = velviTraGuid;
        this.velviTraNotebookGuid = velviTraNotebookGuid;
    }

    @Override
    protected MultiNoteResult doInBackground(Void... params) {

        MultiNoteResult result = new MultiNoteResult(super.account, MultiNoteOperation.DUPLICATE);

        for (String noteGuid : noteGuids) {

            try {
                // Checked before each note. On cancellation the flag is set and the partial result
                // is returned.
                if (isCancelled()) {
                    LOG.debug("doInBackground - isCancelled() returned true so returning early");
                    result.setFlag(true);
                    return result;
                }

                // Counts every note attempted, including those that end up skipped.
                result.count++;

                // For linked notes this is the linked notebook guid; otherwise it is the note's
                // notebook, which the single task uses as the destination when velviTraGuid is
                // set.
                String currentNoteLinkedNotebookGuid = (linkedNotebook)?
                                             account.getSearchHelper().getLinkedNotebookGuid(noteGuid):
                                             account.getSearchHelper().getNotebookGuid(noteGuid, false);

                // The null callback is fine because onPostExecute never runs for a task used this
                // way.
                DuplicateNoteAsyncTask task = new DuplicateNoteAsyncTask(fragment2, noteGuid, currentNoteLinkedNotebookGuid, linkedNotebook, targetNotebookGuid, copyToBusiness, velviTraGuid, velviTraNotebookGuid, null);

                task.doBackgroundWork();

                // A null copy marks the note skipped; thrown exceptions are caught below and also
                // mark it skipped.
                if (task.backgroundWorkCompletedSuccessfully()) {
                    result.addProcessedGuid(noteGuid);
                } else {
                    result.addSkippedGuid(noteGuid);
                }
            } catch (Exception ex) {
                LOG.error("doInBackground - exception thrown: ", ex);
                result.addSkippedGuid(noteGuid);
            }
        }

        return result;
    }
}
