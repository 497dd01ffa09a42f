/*
 * Parcelable holder for one file path, which is the only value written to and read from the
 * parcel, by writeToParcel and the private Parcel constructor.
 */
package com.obnevio.library.ocr.bean

import android.os.Parcel

open class ExportModel() : android.os.Parcelable {

    var filePath = ""

    private constructor(parcel: Parcel) : this() {
        // If readString returns null, toString() stores the text "null" rather than an empty path.
        filePath = parcel.readString().toString()
    }

    companion object CREATOR : android.os.Parcelable.Creator<ExportModel> {
        override fun createFromParcel(parcel: Parcel): ExportModel {
            return ExportModel(parcel)
        }

        override fun newArray(size: Int): Array<ExportModel?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(filePath)
    }

    override fun describeContents(): Int {
        return 0
    }
}
