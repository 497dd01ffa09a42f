/*
 * Lazily opens the private "magic_images" SharedPreferences and caches it, so every later call
 * returns that same instance, whatever context it is given.
 */
package com.evernote.android.multishotcamera.magic.data

import android.content.Context
import android.content.SharedPreferences

object MagicImagePref {

    private const val PREFERENCES_FILE_NAME = "magic_images"

    private var imagePreferences: SharedPreferences? = null

    @JvmStatic
    fun get(context: Context): SharedPreferences {
        if (imagePreferences == null) {
            imagePreferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
        }
        return imagePreferences!!
    }
}
