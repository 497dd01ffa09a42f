/*
 * Holds a language name in two forms, cn and en, either of which may be null, and parcels them as
 * two strings that are written and read back in that fixed order.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class LanguageName(
    val cn: String?,
    val en: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match the reads in createFromParcel, where the first string read becomes
        // cn.
        out.writeString(cn)
        out.writeString(en)

    }

    companion object CREATOR : Parcelable.Creator<LanguageName> {
        override fun createFromParcel(parcel: Parcel): LanguageName {
            return LanguageName(parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<LanguageName?> {
            return arrayOfNulls(size)
        }
    }


}
