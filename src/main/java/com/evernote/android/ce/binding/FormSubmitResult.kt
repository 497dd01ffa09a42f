/*
 * The outcome of a form submission, named submitted or cancelled in JSON through Moshi.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class FormSubmitResult() {
    @Json(name = "submitted") SUBMITTED,
    @Json(name = "cancelled") CANCELLED
}
