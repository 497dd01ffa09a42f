/*
 * Represents a text-input form element with an id, a label, a required flag and an initial value,
 * which can travel as JSON and as an Android Parcel. Its fields are written to and read from the
 * Parcel by position.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementTextInput(
    override val type: String = "textInput",
    val id: String,
    val label: String,
    val isRequired: Boolean,
    val initialValue: String
) : FormDialogElement(type) {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(label)
        // The flag is sent as the int 1 or 0; createFromParcel treats any nonzero value as true
        // and reads the five fields in this same order.
        parcel.writeInt(if (isRequired) 1 else 0)
        parcel.writeString(initialValue)
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementTextInput> {
        override fun createFromParcel(parcel: Parcel) = FormDialogElementTextInput(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString()!!
        )
        override fun newArray(size: Int) = arrayOfNulls<FormDialogElementTextInput>(size)
    }
}
