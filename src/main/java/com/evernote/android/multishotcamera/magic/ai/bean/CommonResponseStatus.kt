/*
 * Carries a response code and message shared by several response wrappers, and parcels them with a
 * presence flag for the nullable code.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponseStatus(
  val code: Int? = 0,
  val msg: String? = "",
) : Parcelable {

  /**
   * Read as (code not null and code is 0) or code is 200, so 0 and 200 succeed while null or 403
   * do not.
   */
  fun isSuccess() = code != null && code == 0 || code == 200
  override fun describeContents() = 0
  override fun writeToParcel(dest: Parcel, flags: Int) {
    // A null code is written as a lone 0 and a present one as 1 followed by the value, so a real
    // code of 0 stays distinct from null.
    if (code == null) dest.writeInt(0) else {
      dest.writeInt(1)
      dest.writeInt(code)
    }
    dest.writeString(msg)
  }

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<CommonResponseStatus> = object : Parcelable.Creator<CommonResponseStatus> {
      // Arguments are evaluated in order: the flag, then the code only when the flag is 1, then
      // msg.
      override fun createFromParcel(parcel: Parcel) =
        CommonResponseStatus(
          if (parcel.readInt() == 0) null else parcel.readInt(),
          parcel.readString()
        )

      override fun newArray(size: Int): Array<CommonResponseStatus?> = arrayOfNulls(size)

    }
  }

}
