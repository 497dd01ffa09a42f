/*
 * An info-text form dialog element that holds display content, with its type defaulting to the
 * discriminator "infoText".
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementInfoText(
    override val type: String = "infoText",
    val content: String,
) : FormDialogElement(
    type = type,
) {
    /**
     * Writes type and then content, and createFromParcel must read them in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementInfoText> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementInfoText {
            // Both reads use !!, so a parcel holding a null string here throws instead of building
            // an element.
            return FormDialogElementInfoText(parcel.readString()!!, parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FormDialogElementInfoText?> {
            return arrayOfNulls(size)
        }
    }
}
