package com.evernote.android.pagecam

/**
 * Output size arrays for [PageCamEngine.encode]: width and height, filled in by the engine.
 */
object OutputSizes {
    @JvmStatic
    fun defaults(): IntArray = IntArray(2)
}
