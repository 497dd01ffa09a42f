/*
 * Event value wrapping one summary string for Moshi serialization; equality, hash and string form
 * all derive from that single field, so the hash equals the summary's own hash.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class CreateSummaryCeEvent(val summary: String) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateSummaryCeEvent) return false
        if (summary != other.summary) return false
        return true
    }

    override fun hashCode(): Int {
        return summary.hashCode()
    }

    override fun toString(): String {
        return "CreateSummaryCeEvent(summary=$summary)"
    }
}
