/*
 * Parcelable holder for one translation result: the translated text, the source text and a
 * finished flag, written to and read from a Parcel by hand.
 */
package com.evernote.android.multishotcamera.magic.translateocr.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.obnevio.library.ocr.bean.ExportModel

@Keep
data class TranslateResult(
    var resultContent: String? = "",
    var originContent: String? = "",
    var isFinish: Boolean = false
) : ExportModel() {

    companion object CREATOR : Parcelable.Creator<TranslateResult> {
        override fun createFromParcel(parcel: Parcel): TranslateResult {
            return TranslateResult(parcel)
        }

        override fun newArray(size: Int): Array<TranslateResult?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads in the same order writeToParcel writes: result, origin, then the flag as an int, where
     * any nonzero value counts as true.
     */
    private constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt() != 0)

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resultContent)
        out.writeString(originContent)
        // The Boolean is stored as 1 or 0 so the private constructor can restore it with
        // readInt().
        out.writeInt(if (isFinish) 1 else 0)
    }
}
