/*
 * Parcelable value holding two flags, compared and hashed on both; each flag crosses a Parcel as
 * an int, written and read in the same order.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable

class EmailActivityResult(val isSendFailed: Boolean, val isSuccess: Boolean) : Parcelable {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmailActivityResult) return false

        if (isSendFailed != other.isSendFailed) return false
        if (isSuccess != other.isSuccess) return false

        return true
    }

    override fun hashCode(): Int {
        // Both flags feed the hash: (true, false) gives 31, (false, true) gives 1, and (true,
        // true) gives 32.
        var result = if (isSendFailed) 1 else 0
        result = 31 * result + if (isSuccess) 1 else 0
        return result
    }

    override fun toString(): String {
        return "EmailActivityResult(isSendFailed=$isSendFailed, isSuccess=$isSuccess)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (isSendFailed) 1 else 0)
        out.writeInt(if (isSuccess) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<EmailActivityResult> {
        /**
         * Both flags false.
         */
        val EMPTY = EmailActivityResult(false, false)
        override fun createFromParcel(parcel: Parcel): EmailActivityResult {
            // Reads must follow writeToParcel's order; any nonzero int reads as true.
            return EmailActivityResult(parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EmailActivityResult?> {
            return arrayOfNulls(size)
        }
    }
}
