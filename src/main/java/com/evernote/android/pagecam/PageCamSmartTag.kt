/*
 * Lists the smart tags as single-bit values with display names, which can be looked up from either
 * form and are parcelled by ordinal.
 */
package com.evernote.android.pagecam

import android.os.Parcel
import android.os.Parcelable

enum class PageCamSmartTag(val value: Int, val stringValue: String): Parcelable {

    HOME(0x01, "Home"),
    ACTION(0x02, "Action"),
    REJECTED(0x04, "Rejected"),
    APPROVED(0x08, "Approved"),
    TRAVEL(0x10, "Travel"),
    WORK(0x20, "Work");


    override fun writeToParcel(dest: Parcel?, flags: Int) {
        // Only the ordinal is written, so reordering the constants changes what earlier parcelled
        // data decodes to.
        dest?.writeInt(ordinal)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PageCamSmartTag> = object : Parcelable.Creator<PageCamSmartTag> {
            override fun createFromParcel(parcel: Parcel): PageCamSmartTag {
                // Reads the ordinal written by writeToParcel. An index outside the enum throws.
                return PageCamSmartTag.values()[parcel.readInt()]
            }

            override fun newArray(size: Int): Array<PageCamSmartTag?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun fromInt(value: Int): PageCamSmartTag? {
            for (tag in PageCamSmartTag.values()) {
                if (value == tag.value) {
                    return tag
                }
            }
            return null
        }

        @JvmStatic
        fun fromString(value: String): PageCamSmartTag? {
            for (tag in PageCamSmartTag.values()) {
                if (value.equals(tag.stringValue, ignoreCase = true)) {
                    return tag
                }
            }
            return null
        }
    }
}
