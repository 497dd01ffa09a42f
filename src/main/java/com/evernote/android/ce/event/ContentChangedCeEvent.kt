/*
 * Event value holding a module name, an emptiness flag and a version string, serializable by a
 * Moshi-generated adapter; equals, hashCode and toString cover all three fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ContentChangedCeEvent(val module: String, val isEmpty: Boolean, val version: String)
        : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentChangedCeEvent) return false
        if (module != other.module) return false
        if (isEmpty != other.isEmpty) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = module.hashCode()
        // The flag counts as 1 or 0, so two events with the same module and version but different
        // flags get hashes 31 apart.
        result = 31 * result + (if (isEmpty) 1 else 0)
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContentChangedCeEvent(module=$module, isEmpty=$isEmpty, version=$version)"
    }
}
