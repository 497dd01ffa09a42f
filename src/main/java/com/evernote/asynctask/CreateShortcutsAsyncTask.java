package com.evernote.asynctask;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.ShortcutUtil;

import java.util.List;
import java.util.Set;

import logging2.TagLogger;

/**
 * Object responsible for creating shortcuts for a particular account
 * for a set of notes.
 */
public class CreateShortcutsAsyncTask extends MultiNoteAsyncTask {

    protected static final TagLogger LOG = TagLogger.forTag(CreateShortcutsAsyncTask.class.getSimpleName());

    private List<String> guids;
    private Context context;
    private String shortcutName;

    /**
     * Constructor
     *
     * @param fragment The fragment that is responsible for creating this async task.
     * @param account  The account this async task should run against.
     */
    public CreateShortcutsAsyncTask(EvernoteFragment fragment, @NonNull Account2 account,
                                    List<String> guids, Context context, String shortcutName) {

        super(fragment, account);
        this.guids = guids;
        this.context = context;
        this.shortcutName = shortcutName;
    }

    @Override
    protected MultiNoteResult doInBackground(Void[] voids) {
        MultiNoteResult result = new MultiNoteResult(account, MultiNoteOperation.CREATE_SHORTCUTS);

        // Get the set of guids that already have shortcuts on this account
        // so we can skip addition in this case
        Set<String> shortcutGuidSet = account.shortcuts().getShortcutKeys();

        for (String guid : guids) { // for each selected note...
            if(isCancelled()) {
                LOG.debug("doInBackground - isCancelled() returned true so returning early");
                // The flag marks the result as cancelled. The shortcut-change notification below
                // is then skipped, even if some shortcuts were added.
                result.setFlag(true);
                return result;

            } else {
                // Counted only after the cancellation check, so a note reached after cancellation
                // is not counted.
                result.count++;

                if(shortcutGuidSet != null && shortcutGuidSet.contains(ItemType.NOTE.getValue() + "_" + guid)) {
                    // Shortcut for this guid already exists - skip shortcut addition for this guid
                    LOG.debug("doInBackground - guid already in shortcuts; skipping addition");
                    // An existing shortcut counts as processed, not skipped, so it also triggers
                    // the change notification below.
                    result.addProcessedGuid(guid);

                } else {
                    try {
                        ShortcutAdditionTask shortcutAdditionTask =
                                new ShortcutAdditionTask(context, account, ItemType.NOTE,
                                guid, shortcutName, false, null);
                        shortcutAdditionTask.doBackgroundWork(false);

                        // The outcome is read from the task itself rather than from
                        // doBackgroundWork.
                        if (shortcutAdditionTask.backgroundWorkCompletedSuccessfully()) {
                            result.addProcessedGuid(guid);
                        } else {
                            result.addSkippedGuid(guid);
                        }
                    } catch (Exception e) {
                        LOG.error("doInBackground - exception thrown: ", e);
                        result.addSkippedGuid(guid);
                    }
                }
            }
        }

        LOG.debug("doInBackground - result.successes = " + result.getGuids().size());
        // Marks shortcuts changed and notifies only when at least one guid was processed,
        // including guids that already had a shortcut.
        if (!result.getGuids().isEmpty()) {
            account.shortcuts().setShortcutsChanged(true);
            ShortcutUtil.notifyShortcutsUpdated(context, "CreateShortcutsAsyncTask");
        }

        return result;
    }
}
