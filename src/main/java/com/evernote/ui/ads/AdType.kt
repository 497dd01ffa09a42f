package com.evernote.ui.ads

/**
 * Kinds of launch-screen ad resources.
 */
object AdType {
    const val IMAGE = 1
    const val GIF = 2

    /**
     * Everything but a GIF is shown as a still image.
     */
    @JvmStatic
    fun isImage(type: Int): Boolean = type != GIF
}
