/*
 * Event value with an optional title and a business-note flag, serializable through a
 * Moshi-generated adapter, comparing and hashing by both fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CreateTemplateCeEvent(val title: String?, val isBusinessNote: Boolean) : CeEvent() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateTemplateCeEvent) return false
        if (title != other.title) return false
        if (isBusinessNote != other.isBusinessNote) return false
        return true
    }

    override fun hashCode(): Int {
        // On a null title this resolves to Kotlin's nullable hashCode extension, which returns 0,
        // so a null title hashes without throwing.
        var result = title.hashCode()
        result = 31 * result + (if (isBusinessNote) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "CreateTemplateCeEvent(title=$title, isBusinessNote=$isBusinessNote)"
    }
}
