package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * Keeps track of all smart tags and if they have been deleted
 */
@SuppressLint("ParcelCreator")
class PageCamSmartTagHolder internal constructor(private val tags: List<PageCamSmartTagDeletable>) : Parcelable {

    fun getSmartTags(): List<PageCamSmartTag> {
        return tags.map { it.tag }
    }

    /**
     * A tag missing from the list counts as not deleted. If a tag appears twice, the first entry
     * decides.
     */
    fun isTagDeleted(tag: PageCamSmartTag): Boolean {
        return tags.find { it.tag == tag }?.deleted ?: false
    }

    override fun toString(): String {
        // Without this guard, an empty list would reach setLength(-1) below and throw.
        if(tags.isEmpty()) {
            return ""
        }

        val builder = StringBuilder()
        tags.forEach {
            val tag = it.tag
            val deleted = it.deleted

            // Each entry adds "TAG,deleted,". For example, HOME not deleted and WORK deleted give
            // "HOME,false,WORK,true" once the trailing comma is trimmed.
            builder.append(tag)
                .append(',')
                .append(deleted)
                .append(',')
        }

        // We break out of the for when the list iteration is done,
        // so there will be a comma at the end. So, we start by
        // pulling it out to create a proper string
        builder.setLength(builder.length - 1)
        return builder.toString()
    }

    override fun describeContents(): Int = 0

    /**
     * List equality compares element by element, so the same tags in a different order are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is PageCamSmartTagHolder -> false
            tags != other.tags -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        return tags.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count goes first because HolderCreator reads it to know how many entries follow.
        dest.writeInt(this.tags.size)
        this.tags.forEach {
            it.writeToParcel(dest, 0)
        }
    }

    class HolderCreator : Parcelable.Creator<PageCamSmartTagHolder> {
        override fun createFromParcel(source: Parcel): PageCamSmartTagHolder {
            var size = source.readInt()
            val parcelList = ArrayList<PageCamSmartTagDeletable>(size)
            // Reads entries in the order they were written, so a round trip keeps the list equal.
            while (size != 0) {
                parcelList.add(
                        PageCamSmartTagDeletable.CREATOR.createFromParcel(source)
                )
                size--
            }
            return PageCamSmartTagHolder(parcelList)
        }

        override fun newArray(size: Int): Array<PageCamSmartTagHolder?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<PageCamSmartTagHolder> = HolderCreator()

        /**
         * A holder of the given tags, none of them deleted.
         */
        @JvmStatic
        fun create(tags: List<PageCamSmartTag>): PageCamSmartTagHolder {
            return PageCamSmartTagHolder(tags.map { PageCamSmartTagDeletable(it, false) })
        }
    }
}
