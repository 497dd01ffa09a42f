/*
 * Builds the per-account sync pipeline. SyncCallable syncs the account, SyncErrorFallback replaces
 * any error with the account, and SyncCompletionConsumer then removes it from the running set and
 * announces completion. As a result, the completion event is sent after a success or a failure
 * alike, and the work is subscribed on SyncService.SCHEDULER.
 */
package com.evernote.client;

import android.content.Intent;

import io.reactivex.functions.Function;

class SyncTaskFunction implements Function<Account2, io.reactivex.ObservableSource<?>> {
    final SyncService service;
    final SyncService.SyncOptions options;
    final Intent intent;

    SyncTaskFunction(SyncService service, SyncService.SyncOptions options, Intent intent) {
        this.service = service;
        this.options = options;
        this.intent = intent;
    }

    @Override
    public io.reactivex.ObservableSource<?> apply(Account2 account) throws Exception {
        return io.reactivex.Observable.fromCallable(new SyncCallable(this, account))
                .onErrorReturn(new SyncErrorFallback(this, account))
                .doOnNext(new SyncCompletionConsumer(this))
                .subscribeOn(SyncService.SCHEDULER);
    }
}
