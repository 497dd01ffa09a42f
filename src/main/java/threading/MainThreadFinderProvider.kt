package threading

/**
 * Provides the [MainThreadFinder].
 *
 */
abstract class MainThreadFinderProvider {
    /**
     * Returns the default [MainThreadFinder].
     *
     */
    companion object {
        @JvmStatic
        fun getMainThreadFinder(): MainThreadFinder {
            // Every call returns the same DefaultMainThreadFinder singleton.
            return DefaultMainThreadFinder
        }
    }
}
