/*
 * Wraps an IdFileInfo together with a level, a device id and a version number, and parcels them in
 * that order. The nested file is written inline after its own presence flag rather than as a
 * separate Parcelable.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.obnevio.library.ocr.bean.ScannerUserLevel

@Keep
data class IdPhotoInfo(
        var file:IdFileInfo? = null,
        var level:Int? = ScannerUserLevel.FREE.level,
        var deviceId:String? = "",
        var version:Int = 1
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (file==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The file's fields go straight into this parcel, so the reader must call
            // IdFileInfo.createFromParcel at exactly this point.
            file!!.writeToParcel(parcel, flags)
        }
        if (level==null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(level!!)
        }
        parcel.writeString(deviceId)
        // version is a non-null Int, so it is written with no presence flag.
        parcel.writeInt(version)
    }

    companion object CREATOR : Parcelable.Creator<IdPhotoInfo> {
        override fun createFromParcel(parcel: Parcel): IdPhotoInfo {
            // Reads in write order: a flag and then the file, a flag and then the level, then
            // deviceId and version.
            return IdPhotoInfo(
                    if (parcel.readInt() == 0) null else IdFileInfo.createFromParcel(parcel),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<IdPhotoInfo?> {
            return arrayOfNulls(size)
        }
    }

}
