/*
 * Pairs a smart tag with a mutable deleted flag, with value equality over both and a Parcelable
 * form.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class PageCamSmartTagDeletable
constructor(val tag: PageCamSmartTag, var deleted: Boolean) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is PageCamSmartTagDeletable -> false
            tag != other.tag -> false
            deleted != other.deleted -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        // The hash changes when deleted is changed, so an instance must not be mutated while it is
        // stored in a hash-based collection.
        result = 31 * result + (if (deleted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PageCamSmartTagDeletable(tag=$tag, deleted=$deleted)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The layout is the tag's ordinal int followed by deleted as 1 or 0. DeletableCreator
        // reads them back in this same order.
        tag.writeToParcel(dest, 0)
        dest.writeInt(if (deleted) 1 else 0)
    }

    class DeletableCreator : Parcelable.Creator<PageCamSmartTagDeletable> {
        override fun createFromParcel(source: Parcel): PageCamSmartTagDeletable {
            return PageCamSmartTagDeletable(
               tag = PageCamSmartTag.CREATOR.createFromParcel(source),
               deleted = source.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PageCamSmartTagDeletable?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageCamSmartTagDeletable> = DeletableCreator()
    }
}
