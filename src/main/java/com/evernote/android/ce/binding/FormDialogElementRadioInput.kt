/*
 * Represents a radio-button form element with an id, a label and an array of options, which can
 * travel both as JSON and as an Android Parcel. The equality and hash overrides compare the
 * options array by content. The Parcel format is positional: writeToParcel and the CREATOR
 * companions must write and read the same fields in the same order. Each Option writes and reads
 * its own two strings inside the parent's stream.
 */
package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FormDialogElementRadioInput(
    override val type: String = "radioInput",
    val id: String,
    val label: String,
    val options: Array<Option>
) : FormDialogElement(type) {

    // Equality and hash ignore the type and compare the options by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormDialogElementRadioInput) return false

        if (id != other.id) return false
        if (label != other.label) return false
        // contentEquals pairs the elements by position using Option.equals, so the same options in
        // a different order do not match.
        if (!options.contentEquals(other.options)) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the same three properties that equals compares, so equal elements always hash
        // alike; contentHashCode folds in each Option's hash.
        var result = id.hashCode()
        result = 31 * result + label.hashCode()
        result = 31 * result + options.contentHashCode()
        return result
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
        parcel.writeString(id)
        parcel.writeString(label)
        // The count is written before the options so that createFromParcel knows how many Option
        // records to read back.
        parcel.writeInt(options.size)
        options.forEach { it.writeToParcel(parcel, flags) }
    }

    data class Option(
        private val value: String,
        private val label: String
    ) : Parcelable {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Option) return false

            if (value != other.value) return false
            if (label != other.label) return false

            return true
        }

        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + label.hashCode()
            return result
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(value)
            parcel.writeString(label)
        }

        companion object CREATOR : Parcelable.Creator<Option> {
            /**
             * Reads value and then label, the order writeToParcel wrote them; a null string at
             * either position throws NullPointerException.
             */
            override fun createFromParcel(parcel: Parcel) = Option(
                parcel.readString()!!,
                parcel.readString()!!
            )
            override fun newArray(size: Int) = arrayOfNulls<Option>(size)
        }
    }

    companion object CREATOR : Parcelable.Creator<FormDialogElementRadioInput> {
        override fun createFromParcel(parcel: Parcel): FormDialogElementRadioInput {
            val type = parcel.readString()!!
            val id = parcel.readString()!!
            val label = parcel.readString()!!
            val len = parcel.readInt()
            // Each call consumes one Option's two strings in turn, so the array fills in the order
            // the options were written.
            val options = Array(len) { Option.CREATOR.createFromParcel(parcel) }
            return FormDialogElementRadioInput(type, id, label, options)
        }

        override fun newArray(size: Int): Array<FormDialogElementRadioInput?> {
            return arrayOfNulls(size)
        }
    }
}
