/*
 * Runs raw SQL on the account's writable database on the IO scheduler and yields the first column
 * of the first row as an Int. With eatError, any failure, including an empty result, is logged and
 * replaced by defaultCount; otherwise the failure reaches the subscriber.
 */
package dbquery

import android.util.Log
import com.evernote.client.Account2
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest

fun Account2.rawQuery2(
    sql: String,
    eatError: Boolean = true,
    defaultCount: Int = 0,
): Single<Int> {
    return Observable
        .create<Int> { emitter: ObservableEmitter<Int> ->
            try {
                // use closes the cursor
                databaseHelper.writableDatabase.rawQuery(sql, emptyArray()).use { cursor ->
                    if (cursor == null || cursor.count == 0) {
                        // The finally block still completes the emitter, so an empty result
                        // reaches firstOrError as no items.
                        return@create
                    }
                    // firstOrError disposes upstream after the first value, which ends this loop.
                    while (cursor.moveToNext() && !emitter.isDisposed) {
                        emitter.onNext(cursor.getInt(0))
                    }
                }
            } catch (thr: Throwable) {
                emitter.tryOnError(thr)
            } finally {
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }
        .subscribeOn(Schedulers.io())
        .onErrorResumeNext(EatErrorFunction<Int, Int>(eatError))
        .firstOrError()
        .onErrorResumeNext { e ->
            if (eatError) {
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, e, "Query failed: ")
                }
                // Example: zero rows with eatError and defaultCount 0 yields 0.
                Single.just(defaultCount)
            } else {
                Single.error(e)
            }
        }!!
}
