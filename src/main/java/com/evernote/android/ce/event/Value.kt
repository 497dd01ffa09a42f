/*
 * A Moshi-mappable wrapper around one guid string that is also Parcelable. Only the guid is
 * written to the parcel, and Payload writes and reads it inline with its own fields.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Value(
    val guid: String
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(guid)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Value> = object : Parcelable.Creator<Value> {
      override fun createFromParcel(parcel: Parcel): Value {
        // A null string in the parcel throws at the !! rather than yielding a Value.
        return Value(parcel.readString()!!)
      }

      override fun newArray(size: Int): Array<Value?> {
        return arrayOfNulls(size)
      }
    }
  }
}
