@file:JvmName("z0_2")

package kotlinx.coroutines

import kotlin.coroutines.Continuation
import kotlinx.coroutines.internal.h_2
import kotlinx.coroutines.internal.i0_2

@Suppress("UNCHECKED_CAST", "NOTHING_TO_INLINE")
internal fun <T> y0_2<T>.a(mode: Int) {
    if (q0_2.a() && mode == -1) throw AssertionError() // invalid mode value for this method
    val delegate = this.d()
    val undispatched = mode == 4
    // Direct dispatch only when the cancellable mode matches that of c; mode 4 and other delegates
    // resume through d() below.
    if (!undispatched && delegate is h_2<*> && mode.isCancellableMode == c.isCancellableMode) {
        // dispatch directly using this instance's Runnable implementation
        val dispatcher = delegate.d
        val context = delegate.context
        // When the dispatcher declines, e() runs this task on the current thread's event loop
        // instead.
        if (dispatcher.isDispatchNeeded(context))
            dispatcher.dispatch(context, this)
        else
            e()
    } else {
        d(delegate, undispatched)
    }
}

// Resume in existing continuation immediately.
internal fun <T> y0_2<T>.d(delegate: Continuation<T>, undispatched: Boolean) {
    val state = n() // NOTE: Must take state in any case, even if cancelled
    val exception = e(state)
    val result: Result<T> = if (exception != null) Result.failure(exception) else Result.success(i(state))
    if (undispatched) {
        // fast path for undispatched continuations: resume within the wrapped continuation's thread context
        val dispatched = delegate as h_2<T>
        val continuation = dispatched.e
        val context = continuation.context
        // Installs the wrapped continuation's thread context; the old value is put back in
        // finally.
        val oldValue = i0_2.c(context, dispatched.g)
        val completion = if (oldValue !== i0_2.a_4) f0_2.g(continuation, context, oldValue) else null
        try {
            dispatched.e.resumeWith(result)
        } finally {
            // Restore only when no completion was created or C0() returns true.
            if (completion == null || completion.C0()) {
                i0_2.a(context, oldValue)
            }
        }
    } else {
        // standard resume
        delegate.resumeWith(result)
    }
}

// Runs the task on the current thread's event loop, or queues it there when an unconfined loop is already active.
private fun y0_2<*>.e() {
    val eventLoop = t2_2.a.b()
    if (eventLoop.i0()) {
        eventLoop.e0(this)
    } else {
        // g0(true) and b0(true) bracket the run; finally keeps them paired even if the task
        // throws.
        eventLoop.g0(true)
        try {
            d(d(), true)
            // Spins until l0() returns false; all work happens inside l0().
            while (eventLoop.l0()) {}
        } catch (e: Throwable) {
            j(e, null)
        } finally {
            eventLoop.b0(true)
        }
    }
}

/**
 * Modes 1 and 2 are cancellable; only 2 is also reusable.
 */
internal val Int.isCancellableMode get() = this == 1 || this == 2
internal val Int.isReusableMode get() = this == 2
