/*
 * Event value pairing a module name with a version string, serializable through a Moshi-generated
 * adapter; two instances are equal and hash alike when both fields match, the hash being 31 times
 * the module hash plus the version hash.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ContentLoadedCeEvent(val module: String, val version: String) : CeEvent() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContentLoadedCeEvent) return false

        if (module != other.module) return false
        if (version != other.version) return false

        return true
    }

    override fun hashCode(): Int {
        var result = module.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    override fun toString(): String {
        return "ContentLoadedCeEvent(module=$module, version=$version)"
    }
}
