/*
 * Describes an options popup request as a Moshi-serializable CeEvent: a correlation id, body text,
 * an array of options, cancel text and the area it originates from. equals and hashCode are
 * overridden so that the options array is compared by its contents rather than by reference.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonClass
import java.util.Arrays

@JsonClass(generateAdapter = true)
data class OptionsPopupRequest(
    val correlationId: String,
    val bodyText: String,
    val options: Array<OptionsPopupOption>,
    val cancelText: String,
    val originationArea: DimensionsRectangle
) : CeEvent() {

    // Options are compared by content, not by array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OptionsPopupRequest) return false
        if (correlationId != other.correlationId) return false
        if (bodyText != other.bodyText) return false
        // Options are compared pairwise with their own equals, so arrays of the same length with
        // equal elements in the same order match.
        if (!Arrays.equals(options, other.options)) return false
        if (cancelText != other.cancelText) return false
        if (originationArea != other.originationArea) return false
        return true
    }

    override fun hashCode(): Int {
        var result = correlationId.hashCode()
        result = 31 * result + bodyText.hashCode()
        // Arrays.hashCode keeps hashing consistent with the content-based equals.
        result = 31 * result + Arrays.hashCode(options)
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + originationArea.hashCode()
        return result
    }
}
