/*
 * Removes note shortcuts for a list of guids on a background thread and records each guid in a
 * MultiNoteResult as processed or skipped. A guid whose key is missing from the current shortcut
 * set counts as processed without any deletion. The rest go through ShortcutDeletionTask, run
 * synchronously. If any guid ends up processed, the shortcuts are marked changed and listeners are
 * notified.
 */
package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutUtil;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import logging2.TagLogger;

import java.util.List;
import java.util.Set;

public class RemoveShortcutsAsyncTask extends MultiNoteAsyncTask {
	protected static final TagLogger log = TagLogger.forTag(RemoveShortcutsAsyncTask.class.getSimpleName());
    protected List<String> guids;
	private boolean isLinked;
	private String linkedNotebookGuid;
	private Context context;

	public RemoveShortcutsAsyncTask(EvernoteFragment parent, @NonNull Account2 account, List<String> guids, Context context, boolean isLinked, String linkedNotebookGuid) {
		super(parent, account);
		this.guids = guids;
		this.context = context;
		this.isLinked = isLinked;
		this.linkedNotebookGuid = linkedNotebookGuid;
	}

    @Override
    protected MultiNoteResult doInBackground(Void... v) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.REMOVE_SHORTCUTS);
	    Set<String> shortcuts = account.shortcuts().getShortcutKeys();
	    for (String guid : guids) {
		    if (isCancelled()) {
			    log.debug("doInBackground - isCancelled() returned true so returning early");
			    // The flag marks the result as cut short; count reflects only the guids reached
			    // before cancellation.
			    result.setFlag(true);
			    return result;
		    }
		    result.count++;

		    // Keys have the form "<NOTE type value>_<guid>". When the key set is null, no guid is
		    // skipped this way and each one goes through a deletion attempt.
		    if (shortcuts != null && !shortcuts.contains(ItemType.NOTE.getValue() + "_" + guid)) {
			    log.debug("doInBackground - guid already not in shortcuts; skipping removal");
			    result.addProcessedGuid(guid);
			    continue;
		    }
		    try {
			    ShortcutDeletionTask deletionTask = new ShortcutDeletionTask(context, account, ItemType.NOTE, guid,
					    linkedNotebookGuid, isLinked, null);
			    // The deletion runs inline on this worker thread; its success is read right after.
			    deletionTask.doBackgroundWork(false);
			    if (deletionTask.backgroundWorkCompletedSuccessfully()) {
				    result.addProcessedGuid(guid);
			    } else {
				    result.addSkippedGuid(guid);
			    }
		    } catch (Exception e) {
						log.error("doInBackground - exception thrown: ", e);
						result.addSkippedGuid(guid);
			    // continue anyway
		    }
	    }
	    log.debug("doInBackground - result.successes = " + result.getGuids().size());
        // Guids that were already absent count as processed too, so the change flag and
        // notification fire even if nothing was actually deleted.
        if (!result.getGuids().isEmpty()) {
            account.shortcuts().setShortcutsChanged(true);
	        ShortcutUtil.notifyShortcutsUpdated(context, "RemoveShortcutsAsyncTask");
        }
        return result;
    }
}
