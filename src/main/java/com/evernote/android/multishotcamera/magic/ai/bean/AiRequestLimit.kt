/*
 * Pairs an optional request-limit payload with an optional status and moves both through a Parcel.
 * Each field is preceded by a 0 or 1 presence int. The nested objects handle their own contents
 * through their writeToParcel and CREATOR.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiRequestLimit(
  val data: RequestLimit? = null,
  val status: CommonResponseStatus? = null
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // A missing data costs one int (0); a present one writes 1 and then RequestLimit's own fields,
    // which RequestLimit.CREATOR must consume in full.
    if (data == null) parcel.writeInt(0) else {
      parcel.writeInt(1)
      data.writeToParcel(parcel, flags)
    }
    if (status == null) parcel.writeInt(0) else {
      parcel.writeInt(1)
      status.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<AiRequestLimit> = object : Parcelable.Creator<AiRequestLimit> {

      // The order is data flag, data, then status flag and status, exactly as writeToParcel
      // produced them.
      override fun createFromParcel(parcel: Parcel) = AiRequestLimit(
        data = if (parcel.readInt() == 0) null else RequestLimit.CREATOR.createFromParcel(parcel),
        status = if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel),
      )

      override fun newArray(size: Int): Array<AiRequestLimit?> = arrayOfNulls(size)

    }
  }

}
