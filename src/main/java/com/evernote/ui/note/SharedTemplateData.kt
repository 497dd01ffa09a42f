/*
 * Extracts a shared template key and shard id from a URI that has a non-empty displayMode query
 * parameter and a path starting with "shard". Any other URI, including null, yields EMPTY.
 */
package com.evernote.ui.note

import android.net.Uri

data class SharedTemplateData(
    val sharedKey: String,
    val shardId: String,
    val isSharedTemplate: Boolean
) {
    companion object {

        @JvmStatic
        val EMPTY = SharedTemplateData("", "", false)

        @JvmStatic
        fun fromUri(uri: Uri?): SharedTemplateData {
            uri?.let { dataUri ->
                if (!dataUri.getQueryParameter("displayMode").isNullOrEmpty()) {
                    dataUri.pathSegments.apply {
                        // For example, /shard/s1/x/y/k gives sharedKey "k" and shardId "s1", while
                        // segments 2 and 3 are never read.
                        if (this.getOrNull(0) == "shard" && !this.getOrNull(4).isNullOrEmpty()) {
                            return SharedTemplateData(dataUri.pathSegments[4], dataUri.pathSegments[1], true)

                        }
                    }
                }
            }

            return EMPTY
        }
    }
}
