/*
 * The kind of a popup option, named normal or destructive in JSON through Moshi.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class OptionsPopupOptionType() {
    @Json(name = "normal") NORMAL,
    @Json(name = "destructive") DESTRUCTIVE
}
