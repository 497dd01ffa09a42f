/*
 * Holds the features read from a DocFeatures section: title and its confidence, query, text type,
 * result format and blank-page flag.
 */
package com.evernote.android.pagecam

data class PageCamDocFeatures @JvmOverloads constructor(
        val title: String?,
        val titleConfidence: Int,
        val query: String?,
        val textType: PrintType,
        val resFormat: ImageFormat2,
        val blankPage: Boolean
) {
    companion object {
        /**
         * Default for documents that have no features: null text, zero confidence, and UNDEFINED
         * and INVALID markers.
         */
        @JvmField val EMPTY = PageCamDocFeatures(
                null,
                0,
                null,
                PrintType.UNDEFINED,
                ImageFormat2.INVALID,
                false )
    }
}
