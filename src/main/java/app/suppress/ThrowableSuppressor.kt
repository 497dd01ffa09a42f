package app.suppress

import random.AbstractRandom
import random.StorageBackedRandom
import java.lang.reflect.Method

/**
 * The class supports suppressing the certain [Throwable]
 */
open class ThrowableSuppressor {

    /**
     * Suppress one [Throwable]
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup found no method; otherwise calls addSuppressed reflectively
        // on cause.
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Creates the default [AbstractRandom]
     */
    open fun defaultRandom(): AbstractRandom {
        return StorageBackedRandom()
    }

    /**
     * The cache to cache "addSuppressedMethod" and "getSuppressedMethod"
     * of [Throwable]
     */
    private object MethodCache {
        /**
         * Looked up once, on first access to the object; null if Throwable has no
         * single-Throwable-argument addSuppressed.
         */
        val addSuppressedMethod: Method? = Throwable::class.java
                .methods
                .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java }
        val getSuppressedMethod: Method? = Throwable::class.java
                .methods
                .firstOrNull { it.name == "getSuppressed" }
    }

}
