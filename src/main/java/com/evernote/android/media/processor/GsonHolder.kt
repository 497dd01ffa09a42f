/*
 * Shares one Gson instance, created once, across all getGson calls.
 */
package com.evernote.android.media.processor

import com.google.gson.Gson

private val GSON = Gson()

fun getGson(): Gson {
    return GSON
}
