package com.evernote.task.sync;

import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;

/**
 * Starts the sync of the task data. Tasks are kept in the account's database and go to the
 * service with the account's sync, so a task sync is a sync request for the active account.
 */
public class TaskSyncService {

    private TaskSyncService() {
    }

    /**
     * @param userInitiated true when the user asked for it (a MANUAL sync), else an AUTO one
     * @param uploadOnly    true to only send local changes
     */
    public static void startSync(boolean userInitiated, boolean uploadOnly) {
        Account2 account = ServiceLocator.accountManager().getActiveAccount();
        // A sync that is already running takes the task changes along, so none is added.
        if (account == null || SyncService.isSyncInProgress(account)) {
            return;
        }
        SyncService.requestSync(new SyncService.SyncOptions(account, false,
                userInitiated ? SyncService.SyncReason.MANUAL : SyncService.SyncReason.AUTO, uploadOnly),
                "TaskSyncService");
    }
}
