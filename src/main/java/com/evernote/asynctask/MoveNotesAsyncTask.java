/*
 * Moves a list of notes into another notebook, possibly in another account, one note at a time,
 * and builds a result that shows a snackbar with an undo action. doInBackground passes the task's
 * fields to the static moveNote. For each guid, moveNote checks the set-notebook permission, runs
 * a MoveNotePreCheckAsyncTask and then a MoveNoteAsyncTask inline, and records the outcome in a
 * MoveNotesBuilder. The builder is then turned into a MoveNotesResult that also holds the
 * fragment, so the snackbar's action can start an UndoMoveNotesAsyncTask over the collected
 * MoveRecords. A missing target account means the move stays within the source account.
 */
package com.evernote.asynctask;

import android.content.Context;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.NoteHelper;
import com.evernote.ui.helper.PermissionsHelper;

import java.util.ArrayList;
import java.util.List;

import logging2.TagLogger;

public class MoveNotesAsyncTask
        extends MultiNoteAsyncTask {
    protected static final TagLogger moveLogger = TagLogger.forTag(MoveNotesAsyncTask.class.getSimpleName());

    protected List<String> noteGuids;
    private Account2 targetAccount;
    /**
     * Passed to moveNote as preCheckApproved, where it selects the linked-notebook lookups.
     */
    private boolean useLinkedLookup;
    /**
     * Passed to moveNote as its sourceNotebookName argument, which is forwarded to the pre-check
     * task.
     */
    private String sourceGuid;
    /**
     * Used both as the target notebook guid for each move and as the builder's targetName, which
     * the snackbar text shows.
     */
    private String targetGuid;

    private boolean keepTags;
    /**
     * Becomes the builder's sourceName, which appears only in the snackbar message for moves
     * across accounts.
     */
    private String sharedNotebookGuid;

    public MoveNotesAsyncTask(EvernoteFragment fragment, @NonNull Account2 account,
                              @Nullable Account2 targetAccount, List<String> noteGuids, boolean useLinkedLookup,
                              String sourceGuid, String targetGuid, boolean keepTags, String sharedNotebookGuid) {

        super(fragment, account);

        this.noteGuids = noteGuids;
        this.useLinkedLookup = useLinkedLookup;
        this.sourceGuid = sourceGuid;
        this.targetGuid = targetGuid;
        this.keepTags = keepTags;
        this.sharedNotebookGuid = sharedNotebookGuid;

        // With this fallback, makeSnackbar's account.equals(targetAccount) check picks the shorter
        // same-account message.
        this.targetAccount = targetAccount != null ? targetAccount : account;
    }


    /**
     * Handles the guids in order and returns the builder. count rises for every guid before any
     * check, so it equals guids.size() unless a Throwable ends the loop. Example: three guids
     * where the second lacks permission give count 3, processed [g1, g3], skipped [g2] and two
     * move records.
     */
    public static MoveNotesBuilder moveNote(@NonNull Account2 sourceAccount,
                                            @Nullable Account2 targetAccount,
                                            List<String> guids,
                                            boolean preCheckApproved,
                                            String sourceNotebookName,
                                            String targetNotebookGuid,
                                            boolean keepTags,
                                            String sharedNotebookGuid) {
        MoveNotesBuilder moveNotesBuilder =
                new MoveNotesBuilder(
                        sourceAccount,
                        targetAccount,
                        MultiNoteOperation.MOVE,
                        targetNotebookGuid,
                        sharedNotebookGuid);

        for (String guid : guids) {
            moveNotesBuilder.count++;

            // fail starts true, so every path that doesn't reach a successful move counts the note
            // as skipped. That covers a missing permission, a failed pre-check, a failed move and
            // a caught Exception.
            boolean fail = true;

            MoveRecord moveRecord = null;
            try {
                try {
                    // Permission is read from the source account before any lookup; without it the
                    // note is only logged and skipped.
                    boolean hasPermission = PermissionsHelper.canSetNotebook(PermissionsHelper.getPermissions(sourceAccount, guid));
                    if (hasPermission) {
                        NoteHelper noteHelper = sourceAccount.getSearchHelper();

                        String sourceNotebookGuid;
                        // The same flag also goes to getTitle and getNotebookName and is stored as
                        // isLinked in the record, so all lookups for a note use one source.
                        if (preCheckApproved) {
                            sourceNotebookGuid = noteHelper.getLinkedNotebookGuid(guid);
                        } else {
                            sourceNotebookGuid = noteHelper.getNotebookGuid(guid, false);
                        }
                        String title = noteHelper.getTitle(guid, preCheckApproved);
                        String notebookName = sourceAccount.getNotebookProvider().getNotebookName(sourceNotebookGuid, preCheckApproved);

                        boolean movedSuccessfully = false;
                        MoveNotePreCheckAsyncTask preCheckTask = new MoveNotePreCheckAsyncTask(Evernote.getAppContext(),
                                sourceAccount, targetAccount, guid, sourceNotebookGuid, preCheckApproved,
                                sourceNotebookName,
                                keepTags, null, title, targetNotebookGuid, MoveNotesAsyncTask.class.getName());

                        // The pre-check runs synchronously on the current thread through
                        // doInBackgroundWork rather than being executed as a separate task.
                        preCheckTask.runInLegacyMode(false);
                        preCheckTask.doInBackgroundWork();
                        if (preCheckTask.backgroundWorkCompletedSuccessfully()) {
                            // The move task is built from the pre-check's bridge helper, so it
                            // runs only after the pre-check completed successfully.
                            MoveNoteAsyncTask moveNoteAsync = new MoveNoteAsyncTask(preCheckTask.getMoveNotePreCheckerBridgerHelper());
                            moveNoteAsync.doInBackgroundWork();
                            movedSuccessfully = moveNoteAsync.backgroundWorkCompletedSuccessfully();
                            if (movedSuccessfully) {
                                String newNoteGuid = moveNoteAsync.newNoteGuid();
                                // The record holds the new note guid, the source notebook guid and
                                // name, and the accounts, which the undo task later receives.
                                moveRecord = new MoveRecord(sourceAccount,
                                        targetAccount,
                                        newNoteGuid,
                                        sourceNotebookGuid,
                                        preCheckApproved,
                                        notebookName, keepTags);
                                fail = false;
                            }
                        }
                    } else {
                        moveLogger.debug("doInBackground - no permission to move note; skipping");
                    }

                } catch (Exception e) {
                    // The exception is swallowed so the remaining guids are still processed; fail
                    // stays true, so this note is skipped.
                    moveLogger.error("doInBackground - exception thrown: ", e);
                }
            } catch (Throwable throwable) {
                // A throwable that is not an Exception still marks the note as processed, without a move record
                moveNotesBuilder.addProcessedGuid(guid);
                moveNotesBuilder.addMoveRecord(null);
                // Rethrowing stops the loop, and moveNote returns no builder in this case.
                throw throwable;
            }
            if (fail) {
                moveNotesBuilder.addSkippedGuid(guid);
            } else {
                moveNotesBuilder.addProcessedGuid(guid);
                moveNotesBuilder.addMoveRecord(moveRecord);
            }
        }

        return moveNotesBuilder;

    }

    @Override
    protected MultiNoteResult doInBackground(Void... voids) {
        // The fragment field is typed as Fragment in ProgressAsyncTask and is cast here so the
        // result can hand it to the undo action.
        return moveNote(this.account, this.targetAccount, this.noteGuids, this.useLinkedLookup, this.sourceGuid, this.targetGuid, this.keepTags, this.sharedNotebookGuid).createResult((EvernoteFragment) fragment);
    }

    /**
     * Reuses MultiNoteResult's count and its processed and skipped lists, and adds the target and
     * source names plus the list of MoveRecords.
     */
    public static class MoveNotesBuilder extends MultiNoteAsyncTask.MultiNoteResult {
        protected final String targetName;
        protected final Account2 targetAccount;
        protected final String sourceName;
        protected final List<MoveRecord> movedNotes = new ArrayList<>();

        public MoveNotesBuilder(@NonNull Account2 account,
                                @NonNull Account2 targetAccount,
                                @NonNull MultiNoteOperation mode,
                                String targetName,
                                String sourceName) {
            super(account, mode);
            this.targetName = targetName;
            this.targetAccount = targetAccount;
            this.sourceName = sourceName;
        }

        /**
         * Only the accounts, mode, names and move records carry over; the new result starts with
         * count 0 and empty processed and skipped lists.
         */
        private MoveNotesResult createResult(EvernoteFragment fragment) {
            return new MoveNotesResult(account, targetAccount, mode, targetName, sourceName, fragment, movedNotes);
        }

        @Override
        @Nullable
        protected String getActionLabel() {
            // toUpperCase with no argument uses the default locale.
            return Evernote.getAppContext().getString(R.string.move_notes_snackbar_view_action).toUpperCase();
        }

        @Override
        public Snackbar makeSnackbar(Context context, @Nullable View view) {
            // Example: within one account, targetName "Work" fills the template. Across accounts,
            // the template is filled with sourceName and then " - Work" is appended.
            String message = account.equals(targetAccount) ?
                    context.getString(R.string.notes_moved_to_snackbar, targetName) :
                    context.getString(R.string.notes_moved_to_snackbar, sourceName) + " - " + targetName;
            // Duration 0 is Snackbar's LENGTH_LONG. On a plain builder the inherited
            // getActionListener returns null, so no action button is added.
            return showSnackbar2(view, message, getActionLabel(), getActionListener(), 0);
        }

        /**
         * Accepts null and appends it as is.
         */
        public void addMoveRecord(MoveRecord moveRecord) {
            movedNotes.add(moveRecord);
        }

    }

    /**
     * Adds the fragment so the snackbar action can start an undo, and copies the given records
     * into its own list.
     */
    public static class MoveNotesResult extends MoveNotesBuilder {
        private EvernoteFragment fragment;

        public MoveNotesResult(@NonNull Account2 account, @NonNull Account2 targetAccount, @NonNull MultiNoteOperation mode, String targetName, String sourceName, EvernoteFragment fragment, List<MoveRecord> movedNotes) {
            super(account, targetAccount, mode, targetName, sourceName);
            this.fragment = fragment;
            this.movedNotes.addAll(movedNotes);
        }

        @Override
        @Nullable
        protected View.OnClickListener getActionListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The undo task gets the source account and every recorded move, and runs on
                    // the thread-pool executor.
                    new UndoMoveNotesAsyncTask(fragment, account, movedNotes).executeMultiNoteTask();

                }
            };
        }
    }

    /**
     * Plain holder for one completed move, filled by moveNote and read by the undo task.
     */
    public static class MoveRecord {
        public String newNoteGuid;
        public String oldNoteGuid;
        public String displayName;
        public Account2 sourceAccount;
        public Account2 targetAccount;
        public boolean isLinked;
        public boolean allowTags;

        public MoveRecord(Account2 sourceAccount, Account2 targetAccount, String newNoteGuid, String oldNoteGuid, boolean isLinked, String displayName, boolean allowTags) {
            this.sourceAccount = sourceAccount;
            this.targetAccount = targetAccount;
            this.newNoteGuid = newNoteGuid;
            this.oldNoteGuid = oldNoteGuid;
            this.displayName = displayName;
            this.isLinked = isLinked;
            this.allowTags = allowTags;
        }
    }
}
