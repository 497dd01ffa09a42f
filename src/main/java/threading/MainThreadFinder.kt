package threading

/**
 * Finds the main thread; [DefaultMainThreadFinder] is the one in use.
 */
interface MainThreadFinder
