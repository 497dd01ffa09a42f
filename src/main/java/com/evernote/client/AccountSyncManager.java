package com.evernote.client;

/**
 * The sync of one account, as its component hands it out.
 */
public final class AccountSyncManager {

    private final Account2 account;

    public AccountSyncManager(Account2 account) {
        this.account = account;
    }

    /**
     * Stops the account's running sync; the syncs queued behind it are dropped too.
     */
    public void stop() {
        if (SyncService.isSyncInProgress(account)) {
            SyncService.cancelSync();
        }
    }
}
