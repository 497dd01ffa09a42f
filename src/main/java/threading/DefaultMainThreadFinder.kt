package threading

/**
 *
 * Default implementation of the MainThreadFinder.
 *
 */
object DefaultMainThreadFinder: MainThreadFinder {}
