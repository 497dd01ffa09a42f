/*
 * Describes a synced file or directory entry and flattens it into an Android Parcel so it can be
 * passed between components. A Parcel is read by position, so writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order. The nullable numbers and the
 * nested MetaData each carry a leading 0/1 presence flag.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Keep stops code shrinking from stripping or renaming the class, so its fields and CREATOR stay
 * reachable.
 */
@Keep
data class FileDetail(
        var guid: String = "",
        var name: String? = "",
        var metaData: MetaData? = null,
        var dir: Boolean = false,
        var deleted: Boolean = false,
        var parentGuid: String? = "",
        var dirType: Int? = 0,
        var subDirType: Int? = 0,
        var mimeType: String? = "",
        var content: String? = "",
        var hash: String? = "",
        var size: Long? = 0L,
        var ext: String? = "",
        var createTime: Long = 0L,
        var updateTime: Long = 0L
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(name)
        // A 0 marks null; otherwise 1 is followed by the MetaData's own fields written inline,
        // which createFromParcel reads back through MetaData.CREATOR.
        if (metaData == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            metaData!!.writeToParcel(parcel, flags)
        }
        // Booleans go out as ints, 1 for true, and any nonzero value reads back as true.
        parcel.writeInt(if (dir) 1 else 0)
        parcel.writeInt(if (deleted) 1 else 0)
        parcel.writeString(parentGuid)
        // Nullable Int and Long fields use the same flag: a null dirType writes just 0, while a
        // dirType of 3 writes 1 and then 3, two ints.
        if (dirType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(dirType!!)
        }
        if (subDirType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(subDirType!!)
        }
        parcel.writeString(mimeType)
        parcel.writeString(content)
        parcel.writeString(hash)
        if (size == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(size!!)
        }
        parcel.writeString(ext)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FileDetail> {
        /**
         * Reads happen in exactly the write order; guid uses !! because writeToParcel writes the
         * non-null guid field.
         */
        override fun createFromParcel(parcel: Parcel): FileDetail {
            return FileDetail(
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else MetaData.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readLong(),
                    parcel.readLong())
        }

        override fun newArray(size: Int): Array<FileDetail?> {
            return arrayOfNulls(size)
        }
    }
}
