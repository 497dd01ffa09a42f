/*
 * Pre-checks a selection of notes before a move, in the background, and reports the first result
 * that asks for a warning. Each selected cursor index is turned into a note guid, notebook guid
 * and notebook name. Notes already in the target notebook are skipped, and the rest go through
 * MoveNotePreCheckAsyncTask run inline. The loop stops once a result has shouldWarn set. That
 * result, the last one, or a default non-warning one goes to the callback on the main thread, but
 * only if the fragment is still attached.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ActivityRequestHandler;
import com.evernote.ui.helper.NoteListCursor;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;

public class MoveNotesPreCheckAsyncTask
        extends AsyncTask<Void, Void, MoveNotePreCheckAsyncTask.PreCheckResult> {

    protected static final TagLogger preCheckLogger = TagLogger.forTag(MoveNotesPreCheckAsyncTask.class.getSimpleName());

    protected EvernoteFragment fragment;
    protected TaskCallback callback;

    /**
     * Copied in the constructor, and only its keys are read. HashMap order is unspecified, so the
     * checks don't follow selection order.
     */
    private Map<Integer, String> indexToGuid;

    /**
     * Supplies the guid, notebook guid and notebook name for each selected index.
     */
    private NoteListCursor guidResolver;

    private Account2 sourceAccount;
    private Account2 targetAccount;
    private String targetGuid;
    private boolean isLinked;
    private boolean replaceTags;
    private String sourceName;

    public MoveNotesPreCheckAsyncTask(EvernoteFragment fragment, Account2 sourceAccount, Account2 targetAccount, NoteListCursor guidResolver, HashMap<Integer, String> indexToGuid, boolean isLinked, String targetGuid, String sourceName, boolean replaceTags, TaskCallback callback) {
        this.fragment = fragment;
        this.callback = callback;

        this.guidResolver = guidResolver;
        this.indexToGuid = new HashMap<>(indexToGuid);
        this.isLinked = isLinked;
        this.targetGuid = targetGuid;
        this.sourceName = sourceName;
        this.replaceTags = replaceTags;

        this.sourceAccount = sourceAccount;
        this.targetAccount = targetAccount;
        if (this.targetAccount == null) {
            this.targetAccount = sourceAccount;
        }
    }

    @Override
    protected MoveNotePreCheckAsyncTask.PreCheckResult doInBackground(Void... params) {

        MoveNotePreCheckAsyncTask.PreCheckResult rval = null;

        // Pre-check each selected note until one of them needs a warning
        for (Integer index : indexToGuid.keySet()) {
            // The test sits at the top of the loop, so the warning result is already stored in
            // rval when the loop breaks.
            if (rval != null && rval.shouldWarn) {
                preCheckLogger.debug("doInBackground - needsToWarn is true; breaking out of warm up pass");
                break;
            }

            String guid = guidResolver.getGuid(index);
            String selectedNotebookGuid = guidResolver.getNotebookGuid(index);
            String sourceNotebookName = guidResolver.getNotebookName(index);

            // TextUtils.equals also treats two null guids as equal, so such notes are skipped.
            if (TextUtils.equals(selectedNotebookGuid, this.targetGuid)) {
                preCheckLogger.debug("doInBackground - index = "
                        + index + " source and target GUIDs are equal; continuing");
                continue;
            }

            ActivityRequestHandler activityRequestHandler = new ActivityRequestHandler(fragment.mActivity, 828);
            MoveNotePreCheckAsyncTask preCheckTask =
                    new MoveNotePreCheckAsyncTask(fragment.mActivity, sourceAccount, targetAccount, guid, selectedNotebookGuid,
                            isLinked, this.targetGuid, replaceTags, activityRequestHandler, sourceNotebookName, sourceName, getClass().getName());

            preCheckTask.runInLegacyMode(false);
            // Each run overwrites rval, so without a warning the result of the last checked note
            // is returned.
            rval = preCheckTask.doInBackgroundWork();

            preCheckLogger.debug("doInBackground - index = " + index
                    + "; needsToWarn = " + rval.shouldWarn);
        }

        // An empty selection, or one where every note is already in the target, leaves rval null
        // and falls back to a non-warning result.
        if (rval == null) {
            rval = new MoveNotePreCheckAsyncTask.PreCheckResult();
            rval.shouldWarn = false;
        }

        return rval;
    }

    @Override
    protected void onPostExecute(MoveNotePreCheckAsyncTask.PreCheckResult preCheckResult) {
        super.onPostExecute(preCheckResult);

        // A missing or detached fragment drops the result without calling back.
        if (fragment == null || !fragment.isAttachedToActivity()) {
            preCheckLogger.warn("onPostExecute - mFragment is null or not attached to activity; aborting");
        } else if (this.callback != null) {
            this.callback.complete(null, preCheckResult);
        } else {
            preCheckLogger.warn("onPostExecute - mCallback is null so calling back to no one");
        }
    }

}
