/*
 * Ends a sync in the pipeline built by SyncTaskFunction. Under SyncService.LOCK it removes the
 * account from RUNNING_ACCOUNTS and sends an AccountSyncCompleted event, so other holders of the
 * lock see both as one step.
 */
package com.evernote.client;

import io.reactivex.functions.Consumer;

class SyncCompletionConsumer implements Consumer<Account2> {
    final SyncTaskFunction taskFunction;

    SyncCompletionConsumer(SyncTaskFunction taskFunction) {
        this.taskFunction = taskFunction;
    }

    @Override
    public void accept(Account2 account2) throws Exception {
        synchronized (SyncService.LOCK) {
            SyncService.RUNNING_ACCOUNTS.remove(account2);
            SyncService.sendEvent(new MessagesModule.AccountSyncCompleted(account2));
        }
    }
}
