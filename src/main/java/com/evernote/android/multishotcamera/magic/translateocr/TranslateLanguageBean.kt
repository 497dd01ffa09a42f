/*
 * Describes a translatable language by full name, short name and code, and parcels it. Each
 * LanguageName is preceded by an int marker, 0 for null and 1 for present, while the code string
 * is written directly.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class TranslateLanguageBean(
    val fullName: LanguageName?,
    val shortName: LanguageName?,
    val code: String?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (fullName == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            fullName.writeToParcel(out, flags)
        }
        if (shortName == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            shortName.writeToParcel(out, flags)
        }
        out.writeString(code)
    }

    companion object CREATOR : Parcelable.Creator<TranslateLanguageBean> {
        override fun createFromParcel(parcel: Parcel): TranslateLanguageBean {

            // Kotlin evaluates these arguments left to right, which keeps the reads in the same
            // order as writeToParcel: the full-name marker and data, then the short-name marker
            // and data, then the code.
            return TranslateLanguageBean(
                if (parcel.readInt() == 0) null else LanguageName.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else LanguageName.createFromParcel(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TranslateLanguageBean?> {
            return arrayOfNulls(size)
        }
    }
}
