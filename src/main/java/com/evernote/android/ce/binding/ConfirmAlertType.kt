/*
 * Two confirm-alert styles, mapped to the JSON names "normal" and "destructive".
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class ConfirmAlertType {
    @Json(name = "normal")
    NORMAL,

    @Json(name = "destructive")
    DESTRUCTIVE
}
