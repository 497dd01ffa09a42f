/*
 * Carries the correlation id and texts of a confirm-alert request, read from JSON by a generated
 * Moshi adapter and passed between Android components as a Parcelable. writeToParcel and
 * createFromParcel must handle the fields in the same order, and the confirm type is stored by its
 * enum name.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfirmAlertRequest(
    val correlationId: String,
    val titleText: String,
    val bodyText: String,
    val confirmText: String,
    val confirmType: ConfirmAlertType = ConfirmAlertType.NORMAL,
    val cancelText: String
) : CeEvent(), Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        writeString(correlationId)
        writeString(titleText)
        writeString(bodyText)
        writeString(confirmText)
        // Stored as the constant name so valueOf can restore it; if a ConfirmAlertType constant is
        // renamed, parcels holding the old name fail to read.
        writeString(confirmType.name)
        writeString(cancelText)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when recreating
         * Parcelable objects.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ConfirmAlertRequest> =
            object : Parcelable.Creator<ConfirmAlertRequest> {
                override fun createFromParcel(parcel: Parcel) = parcel.run {
                    ConfirmAlertRequest(
                        correlationId = readString()!!,
                        titleText = readString()!!,
                        bodyText = readString()!!,
                        confirmText = readString()!!,
                        confirmType = ConfirmAlertType.valueOf(readString()!!),
                        cancelText = readString()!!
                    )
                }

                override fun newArray(size: Int) = arrayOfNulls<ConfirmAlertRequest>(size)
            }
    }
}
