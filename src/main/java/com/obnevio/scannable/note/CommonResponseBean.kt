/*
 * Carries a response message, a numeric status and a string status between Android components as a
 * Parcelable.
 */
package com.obnevio.scannable.note

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponseBean(var msg: String = "", var status: Int = 0,
	var protoStatus: String = "") : Parcelable {

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel, flags: Int) {
		dest.writeString(msg)
		dest.writeInt(status)
		dest.writeString(protoStatus)
	}

	companion object {
		@JvmField val CREATOR = object : Parcelable.Creator<CommonResponseBean> {
			// Reads the fields in the same order writeToParcel wrote them, and a null string read
			// back becomes empty.
			override fun createFromParcel(source: Parcel) = CommonResponseBean(
					source.readString() ?: "", source.readInt(), source.readString() ?: "")

			override fun newArray(size: Int): Array<CommonResponseBean?> = arrayOfNulls(size)
		}
	}
}
