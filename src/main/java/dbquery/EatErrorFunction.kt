/*
 * Used with onErrorResumeNext: swallows any error as an empty Observable when eatError is set,
 * otherwise re-emits it.
 */
package dbquery

import io.reactivex.Observable
import io.reactivex.functions.Function

class EatErrorFunction<T, R>(private val eatError: Boolean) : Function<Throwable, Observable<T>> {
    override fun apply(throwable: Throwable): Observable<T> {
        return if (eatError) Observable.empty() else Observable.error(throwable)
    }
}
