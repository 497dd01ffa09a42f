/*
 * Two outcomes of an action submission, named in JSON as lowercase strings.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class ActionSubmitResult {
    @Json(name = "action")
    ACTION,

    @Json(name = "cancelled")
    CANCELLED
}
