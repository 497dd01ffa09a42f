/*
 * Turns a failed sync into a normal result: the error is logged through SyncService.LOGGER and the
 * account is returned, so the completion step still runs for it.
 */
package com.evernote.client;

import io.reactivex.functions.Function;

class SyncErrorFallback implements Function<Throwable, Account2> {
    final SyncTaskFunction taskFunction;
    final Account2 account;

    SyncErrorFallback(SyncTaskFunction taskFunction, Account2 account) {
        this.taskFunction = taskFunction;
        this.account = account;
    }

    @Override
    public Account2 apply(Throwable throwable) throws Exception {
        SyncService.LOGGER.error("Sync error", throwable);
        return account;
    }
}
