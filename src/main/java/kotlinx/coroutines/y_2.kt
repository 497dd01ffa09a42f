/*
 * Holds a Throwable plus a handled flag that can be set at most once, even across threads.
 */
package kotlinx.coroutines

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

public open class y_2(
    @JvmField public val a: Throwable,
    handled: Boolean = false
) {
    @Volatile
    private var _handled = if (handled) 1 else 0

    public fun a(): Boolean = _handled != 0
    /**
     * compareAndSet succeeds only from 0, so only the first caller gets true; later calls get
     * false, as does any call when the flag was set at construction.
     */
    public fun b(): Boolean = b.compareAndSet(this, 0, 1)

    override fun toString(): String = "${r0_2.a(this)}[$a]"

    private companion object {
        @JvmField
        val b = AtomicIntegerFieldUpdater.newUpdater(y_2::class.java, "_handled")
    }
}
