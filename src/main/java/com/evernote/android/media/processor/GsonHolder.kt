package com.evernote.android.media.processor

import com.google.gson.f_2

/**
 * A single instance shared by every caller of getGson.
 */
private val GSON = f_2()

fun getGson(): f_2 {
    return GSON
}
