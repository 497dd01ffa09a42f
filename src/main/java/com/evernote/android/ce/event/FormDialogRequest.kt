/*
 * Carries a form dialog request as a CeEvent that Moshi can read and write as JSON and that
 * Android can pass between components as a Parcelable. equals and hashCode are overridden so that
 * the formElements array counts by its contents. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in the same order: a flag int, two strings, an element count followed by each
 * element, then four strings.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonClass
import java.util.Arrays

@JsonClass(generateAdapter = true)
data class FormDialogRequest(
    val isModal: Boolean,
    val titleText: String,
    val titleIcon: String,
    val formElements: Array<FormDialogElement>,
    val submitText: String,
    val cancelText: String,
    val correlationId: String,
    val version: String
) : CeEvent(), Parcelable {

    // Form elements are compared by content, not by array reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FormDialogRequest) return false
        if (isModal != other.isModal) return false
        if (titleText != other.titleText) return false
        if (titleIcon != other.titleIcon) return false
        // Arrays.equals compares element by element, so two requests holding distinct but equal
        // arrays are equal; the data class default would compare array references.
        if (!Arrays.equals(formElements, other.formElements)) return false
        if (submitText != other.submitText) return false
        if (cancelText != other.cancelText) return false
        if (correlationId != other.correlationId) return false
        if (version != other.version) return false
        return true
    }

    override fun hashCode(): Int {
        var result = isModal.hashCode()
        result = 31 * result + titleText.hashCode()
        result = 31 * result + titleIcon.hashCode()
        // Arrays.hashCode mirrors the content check in equals, so equal requests also hash alike.
        result = 31 * result + Arrays.hashCode(formElements)
        result = 31 * result + submitText.hashCode()
        result = 31 * result + cancelText.hashCode()
        result = 31 * result + correlationId.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FormDialogRequest> {
            override fun createFromParcel(parcel: Parcel): FormDialogRequest {
                // The boolean travels as an int, and any nonzero value reads back as true.
                val isModal = parcel.readInt() != 0
                // Every string property is non-null, so a null read from the parcel throws here
                // instead of building an invalid request.
                val titleText = parcel.readString()!!
                val titleIcon = parcel.readString()!!
                // This count sets how many readParcelable calls follow, so it must match the size
                // written before the elements in writeToParcel.
                val elemsSize = parcel.readInt()
                @Suppress("UNCHECKED_CAST")
                val formElements = Array(elemsSize) {
                    parcel.readParcelable<FormDialogElement>(FormDialogRequest::class.java.classLoader)
                } as Array<FormDialogElement>
                val submitText = parcel.readString()!!
                val cancelText = parcel.readString()!!
                val correlationId = parcel.readString()!!
                val version = parcel.readString()!!
                return FormDialogRequest(
                    isModal,
                    titleText,
                    titleIcon,
                    formElements,
                    submitText,
                    cancelText,
                    correlationId,
                    version
                )
            }

            override fun newArray(size: Int): Array<FormDialogRequest?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order here must match createFromParcel exactly, so a new field has to be added
        // at the same position in both methods.
        parcel.writeInt(if (isModal) 1 else 0)
        parcel.writeString(titleText)
        parcel.writeString(titleIcon)
        parcel.writeInt(formElements.size)
        formElements.forEach {
            parcel.writeParcelable(it, flags)
        }
        parcel.writeString(submitText)
        parcel.writeString(cancelText)
        parcel.writeString(correlationId)
        parcel.writeString(version)
    }
}
