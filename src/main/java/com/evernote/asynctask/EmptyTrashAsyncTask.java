/*
 * Empties the trash in the background while showing progress. It first requires a sync-ready
 * account, then stops sync and clears the EMPTY_TRASH upgrade-task flag for the account. In
 * finally it restarts sync, blocks until that sync finishes, and records a breadcrumb.
 */
package com.evernote.asynctask;

import androidx.fragment.app.Fragment;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;

import app.diagnostics2.BreadcrumbWriter;

import logging2.TagLogger;

public class EmptyTrashAsyncTask extends ProgressAsyncTask<Void, Void, Void> {
    protected static final TagLogger LOG = TagLogger.forClass(EmptyTrashAsyncTask.class);
    private final Account2 account;

    public EmptyTrashAsyncTask(Account2 account, Fragment fragment) {
        super(fragment);
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (!account.isSyncReady()) {
            LOG.error("Account is not logged in");
            return null;
        }

        try {
            EvernoteService.waitForSyncStop();
            LOG.info("Sync disabled");

            account.getAccountInfo().clearUpgradeTaskDone(AppAccountInfo.UpgradeTask.EMPTY_TRASH);
        } finally {
            // Restarting sync sits in finally so sync is resumed even when waiting for the stop or
            // clearing the flag throws.
            EvernoteService.startSyncForImport("ExpungeNoteAsyncTask");
            LOG.info("Sync enabled");
            SyncService.waitForSync();
            LOG.info("Sync finished");

            BreadcrumbWriter.logTrashEmptied();

        }

        return null;
    }
}
