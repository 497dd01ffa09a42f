/*
 * Starts coroutines by dispatching their first resume through the context's interceptor: a ready
 * continuation, a plain suspend lambda, or a lambda with a receiver. Each path reports a failure
 * thrown while starting to the completion and then rethrows it to the caller.
 */
package coroutine.bridge

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

internal fun Continuation<Unit>.startCoroutineSafe(completion: Continuation<*>) {
    try {
        intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}

/**
 * The failure reaches both sides: the completion gets Result.failure, and the caller still gets
 * the same exception.
 */
private fun resumeWithException(continuation: Continuation<*>, exception: Throwable) {
    continuation.resumeWith(Result.failure(exception))
    throw exception
}

internal fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>) {
    try {
        createCoroutineUnintercepted(completion).intercepted().resumeCancellableWith(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}

/**
 * onCancellation is passed unchanged to resumeCancellableWith; the default null means there is no
 * callback.
 */
internal fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
) {
    try {
        createCoroutineUnintercepted(receiver, completion)
            .intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithException(completion, e)
    }
}
