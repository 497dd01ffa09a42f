/*
 * Identifies two apps; each constant carries the same id as its JSON name.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class CeApp(val id: String) {
    @Json(name = "ce")
    CE("ce"),

    @Json(name = "templatemanager")
    TEMPLATE_MANAGER("templatemanager")
}
