/*
 * Holds one ID photo spec (size in pixels, file size bounds, ppi, names) and the paths of its
 * photo files, and turns it into an Android Parcel and back. writeToParcel and
 * CREATOR.createFromParcel must use the same field order, because a Parcel is read back strictly
 * in sequence. Each nullable Int goes out as a presence flag (0 for null, 1 for present) and is
 * followed by its value only when present. Strings are written directly, because Parcel strings
 * can carry null on their own.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class IdFileInfo(
        var file:String? = "",
        var specId:Int? = 0,
        var specName:String? = "",
        var specNameEn: String? = "",
        var widthPx: Int? = 390,
        var heightPx: Int? = 567,
        var fileSizeMax:Int? = -1,
        var fileSizeMin: Int? = -1,
        var ppi: Int? = 300,
        var idPhotosWithWaterMark:String? = "",//file的增加水印的版本
        var idPhotosWithoutWaterMark:String? = ""//file的没加水印的版本
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(file)
        // For example, specId = 5 writes the ints 1 and 5, but a null specId writes only 0, so the
        // reader must check the flag before reading a value.
        if (specId==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(specId!!)
        }
        parcel.writeString(specName)
        parcel.writeString(specNameEn)
        if (widthPx==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(widthPx!!)
        }
        if (heightPx==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(heightPx!!)
        }
        if (fileSizeMax==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(fileSizeMax!!)
        }
        if (fileSizeMin==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(fileSizeMin!!)
        }
        if (ppi==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(ppi!!)
        }
        parcel.writeString(idPhotosWithWaterMark)
        parcel.writeString(idPhotosWithoutWaterMark)
    }

    /**
     * The companion is named CREATOR so that the class exposes the static CREATOR field the
     * Parcelable framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<IdFileInfo> {
        override fun createFromParcel(parcel: Parcel): IdFileInfo {
            // Kotlin evaluates the arguments left to right, so each condition's readInt takes the
            // flag and the else branch reads the value that follows it, matching writeToParcel.
            return IdFileInfo(
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<IdFileInfo?> {
            return arrayOfNulls(size)
        }
    }

}
