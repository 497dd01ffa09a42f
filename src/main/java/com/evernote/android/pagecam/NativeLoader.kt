package com.evernote.android.pagecam

/**
 * Helper class to load the native library and to check if it was loaded properly.
 * To check if the pageCam methods can be executed, it's essential to call [requireLoaded].
 */
object NativeLoader {

    /**
     * Runs at most once through the lazy below; a failed load is cached as false and never
     * retried.
     */
    private object LibraryLoadAttempt : (() -> Boolean) {
        override fun invoke(): Boolean {
            var result = false
            try {
                System.loadLibrary("BCTransform")
                logger.info("Loaded BCTransform")
                result = true
            } catch (e: Throwable) {
                logger.error("Couldn't load BCTransform", e)
            }
            return result
        }
    }

    /**
     * Use a lazy to avoid loading the library more than once
     */
    private val availableLazy = lazy(LibraryLoadAttempt)

    /**
     * Checks if the library was successfully loaded. Throws an exception if it wasn't
     * @throws IllegalStateException if the lib wasn't loaded
     */
    fun requireLoaded() {
        if (!isAvailable()) {
            throw IllegalStateException("The native library couldn't be loaded")
        }
    }


    /**
     * Check if the library was successfully loaded
     * @return `true` if the library was loaded, `false` otherwise
     */
    fun isAvailable(): Boolean {
        return availableLazy.value
    }
}
