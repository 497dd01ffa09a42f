package com.evernote.messaging.notesoverview.shortcut

import android.os.Bundle

/**
 * The arguments of CreateShortcutDialog: the proposed shortcut name and the extras that open the
 * screen again.
 */
object ShortcutArgs {
    private const val KEY_SCREEN_TITLE = "ShortcutArgs.SCREEN_TITLE"
    private const val KEY_EXTRAS = "ShortcutArgs.EXTRAS"

    @JvmStatic
    fun putScreenTitle(args: Bundle, screenTitle: String?) {
        args.putString(KEY_SCREEN_TITLE, screenTitle)
    }

    @JvmStatic
    fun putExtras(args: Bundle, extras: Bundle) {
        args.putBundle(KEY_EXTRAS, extras)
    }

    @JvmStatic
    fun getScreenTitle(args: Bundle): String? = args.getString(KEY_SCREEN_TITLE)

    @JvmStatic
    fun getExtras(args: Bundle): Bundle = args.getBundle(KEY_EXTRAS) ?: Bundle.EMPTY
}
