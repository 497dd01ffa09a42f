/*
 * A media item record that round-trips through JSON for persistence, with a shared sentinel
 * instance that marks an invalid item.
 */
package com.evernote.android.media.processor

data class MediaProcessorItem(
    val id: Int,
    val name: String,
    val hash: String,
    val title: String?,
    val isScreenshot: Boolean,
    val decision: MediaProcessorDecision = MediaProcessorDecision.ACTIVE,
) : Comparable<MediaProcessorItem> {
    companion object {
        private val INVALID = MediaProcessorItem(id = -1, name = "", hash = "", title = null, isScreenshot = false)

        fun getInvalid() = INVALID

        fun fromJson(string: String): Array<MediaProcessorItem> {
            return getGson().fromJson(string, Array<MediaProcessorItem>::class.java)
        }
        fun toJson(item: Array<MediaProcessorItem>): String {
            return getGson().toJson(item)
        }
    }

    /**
     * Data-class equality compares every field, so an item counts as invalid only when all of its
     * fields equal the sentinel's.
     */
    val isValid: Boolean get() = this != INVALID

    fun toPersistableString(): String {
        return getGson().toJson(this)
    }

    /**
     * Orders items by id alone, so id 3 sorts before id 7 whatever the other fields hold.
     */
    override operator fun compareTo(other: MediaProcessorItem): Int {
        return this.id.compareTo(other.id)
    }
}
