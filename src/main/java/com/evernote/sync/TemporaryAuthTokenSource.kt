/*
 * Produces session authentication tokens for one account as a shared Rx stream: each timer tick
 * calls the user store with the account's current auth token, and invalidate() ends the stream.
 * refCount() shares one timer among all subscribers.
 */
package com.evernote.sync

import android.util.Log
import com.evernote.client.Account2
import com.jakewharton.rxrelay2.PublishRelay
import app.logging.LogForest
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.Scheduler
import api.auth.UserStoreClient

class TemporaryAuthTokenSource(
    private val userStoreClient: UserStoreClient,
    private val account: Account2,
    private val ioScheduler: Scheduler
) {
    /**
     * A PublishRelay keeps nothing, so invalidate() only stops a stream that is already
     * subscribed.
     */
    private val clearRelay = PublishRelay.create<Boolean>()

    // Issues a token right away and then once an hour, until invalidated; the latest one is replayed.
    val tokenObservable: Observable<String> =
        Observable.interval(1L, TimeUnit.HOURS, ioScheduler)
            .startWith(-1L)
            .map {
                // The seeded tick runs on the subscribing thread and later ones on ioScheduler; an
                // exception thrown here ends the stream and its hourly refresh.
                userStoreClient.createSessionAuthenticationToken(account.getAccountInfo().authToken)
            }
            .doOnNext {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "Generating new temporary authentication token")
                }
            }
            .doOnError {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(
                        Log.DEBUG,
                        null,
                        it,
                        "Failed to create temporary authentication token"
                    )
                }
            }
            .takeUntil(clearRelay)
            .replay(1)
            .refCount()

    fun invalidate() {
        clearRelay.accept(true)
    }

}
