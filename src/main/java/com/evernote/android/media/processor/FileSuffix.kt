/*
 * Maps ORIGINAL to the suffix _old and NEW to _new.
 */
package com.evernote.android.media.processor

enum class FileSuffix(val suffix: String) {
    ORIGINAL("_old"),
    NEW("_new")
}
