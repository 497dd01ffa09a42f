/*
 * Runs coroutine bodies synchronously on the caller's thread up to their first suspension, without
 * a dispatch. The two start functions install the completion's thread-context elements around that
 * first run and then hand the outcome to the completion themselves. undispatchedResult instead
 * returns the outcome to the caller of a scope coroutine, and suspends while the body or its
 * children are still running.
 */
package coroutine.bridge

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.unboxState
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

@PublishedApi
internal fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Thread-context elements of the completion apply only around this first synchronous leg;
        // the finally block restores the previous values even when the body throws.
        val oldValue = updateThreadContext(context, null)
        val result = try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        result
    } catch (e: Throwable) {
        // A throw before the first suspension fails the completion instead of propagating, so the
        // caller never sees it.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // COROUTINE_SUSPENDED means the body will resume the completion itself later; any other value
    // is the finished result and is delivered at once.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

@PublishedApi
internal fun <R, T> (suspend R.() -> T).startUndispatchedWithReceiver(receiver: R, completion: Continuation<T>) {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)
        val result = try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        result
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actualCompletion.resumeWith(Result.success(result as T))
    }
}

@PublishedApi
internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    // Unlike the start functions, this updates no thread context, and a thrown exception becomes a
    // CompletedExceptionally value instead of failing a completion.
    val result: Any? = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = makeCompletingOnce(result)
    // The body has finished but children are still active, so the caller suspends and the scope
    // resumes uCont once everything completes.
    if (state === COMPLETING_WAITING_CHILDREN) return COROUTINE_SUSPENDED // wait for children
    if (state is CompletedExceptionally) {
        val exception = state.cause
        // The stored cause is rethrown, with its stack trace recovered against uCont only when
        // recovery is on and uCont is a stack frame.
        throw if (RECOVER_STACK_TRACES && uCont is CoroutineStackFrame) recoverStackTrace(exception, uCont) else exception
    }
    return state.unboxState()
}
