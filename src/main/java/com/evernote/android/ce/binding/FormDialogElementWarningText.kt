/*
 * Carries a warning text element for a form dialog that can travel both as JSON, through the Moshi
 * adapter requested by JsonClass, and through an Android Parcel. The parcel holds type and then
 * content as two strings.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * Form dialog element showing a warning text.
 *
 * @property type the element type, "warningText" by default
 * @property content the warning text
 */
@JsonClass(generateAdapter = true)
data class FormDialogElementWarningText(override val type: String = "warningText", val content: String) : FormDialogElement(type) {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(content)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementWarningText> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementWarningText {
            // Reads the two strings back in the order writeToParcel wrote them; a null string in
            // the parcel throws a NullPointerException through the !! operator.
            return FormDialogElementWarningText(
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<FormDialogElementWarningText?> {
            return arrayOfNulls(size)
        }
    }
}
