/*
 * Pairs an optional registration result with an optional status and moves both through a Parcel.
 * Each field is preceded by a 0 or 1 presence int. The nested objects write and read their own
 * contents through their writeToParcel and CREATOR.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiRegistrationStatus(
  val data: RegistrationResult? = null,
  val status: CommonResponseStatus? = null
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Only a 0 is written for a missing data, so the reader must check the flag before handing off
    // to RegistrationResult.CREATOR.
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
    val CREATOR: Parcelable.Creator<AiRegistrationStatus> = object : Parcelable.Creator<AiRegistrationStatus> {

      // The order is data flag, data, then status flag and status, exactly as written; swapping
      // the two reads would misread every field after the first.
      override fun createFromParcel(parcel: Parcel) = AiRegistrationStatus(
        data = if (parcel.readInt() == 0) null else RegistrationResult.CREATOR.createFromParcel(parcel),
        status = if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel),
      )

      override fun newArray(size: Int): Array<AiRegistrationStatus?> = arrayOfNulls(size)

    }
  }

}
