/*
 * Runs one account's sync on a worker thread. It first removes the account from
 * SyncService.PENDING_ACCOUNTS under SyncService.LOCK, then calls syncAccount with the options and
 * the intent's "messages" extra, which defaults to true. It returns the same account so later
 * steps can report it.
 */
package com.evernote.client;

import java.util.concurrent.Callable;

class SyncCallable implements Callable<Account2> {
    final SyncTaskFunction taskFunction;
    final Account2 account;

    SyncCallable(SyncTaskFunction taskFunction, Account2 account) {
        this.taskFunction = taskFunction;
        this.account = account;
    }

    @Override
    public Account2 call() throws Exception {
        synchronized (SyncService.LOCK) {
            SyncService.PENDING_ACCOUNTS.remove(account);
        }
        taskFunction.service.syncAccount(account, taskFunction.options, taskFunction.intent.getBooleanExtra("messages", true));
        return account;
    }
}
