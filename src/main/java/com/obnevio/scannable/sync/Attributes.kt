/*
 * Carries two optional strings, a watermark text and crop points, and flattens them into a Parcel
 * so they can pass between Android components.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Attributes(
  var waterMarkText: String? = "",
  var cropPoints: String? = ""
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<Attributes> {
    /**
     * Fields are read in the order writeToParcel writes them; changing one order without the other
     * swaps the two values.
     */
    override fun createFromParcel(parcel: Parcel): Attributes = Attributes(
      parcel.readString(),
      parcel.readString()
    )

    override fun newArray(size: Int): Array<Attributes?> = arrayOfNulls(size)
  }

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeString(waterMarkText)
      writeString(cropPoints)
    }
  }
}
