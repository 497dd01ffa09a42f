/*
 * Pairs a correlation id with a ConfirmAlertResult as a CeEvent that Moshi can serialize through a
 * generated adapter and that Android can pass in a Parcel. Equality and hashing use both fields.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ConfirmAlertResponse(val correlationId: String, val result: ConfirmAlertResult)
    : CeEvent(), Parcelable {
    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ConfirmAlertResponse) return false

        if (correlationId != other.correlationId) return false
        if (result != other.result) return false

        return true
    }

    override fun hashCode(): Int {
        var result1 = correlationId.hashCode()
        result1 = 31 * result1 + result.hashCode()
        return result1
    }

    override fun toString(): String {
        return "ConfirmAlertResponse(correlationId=$correlationId, result=$result)"
    }

    /**
     * Writes the id first and the enum by its constant name, so createFromParcel must read them
     * back in this same order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(correlationId)
        out.writeString(result.name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConfirmAlertResponse> {
            // readString()!! throws if either string is null, and valueOf throws
            // IllegalArgumentException if the stored name matches no ConfirmAlertResult constant.
            override fun createFromParcel(src: Parcel): ConfirmAlertResponse =
                    ConfirmAlertResponse(src.readString()!!, ConfirmAlertResult.valueOf(src.readString()!!))

            override fun newArray(size: Int): Array<ConfirmAlertResponse?> = arrayOfNulls(size)
        }
    }
}
