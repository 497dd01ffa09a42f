/*
 * Holds one chat entry and flattens it into a Parcel so it can be passed between Android
 * components. writeToParcel and CREATOR must keep the same field order: two strings, the type's
 * enum name, then the two flags as ints.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class AiChatItem(
  var clientId: String = "",
  var summary: String = "",
  var type: ChatContentType = ChatContentType.QUESTION,
  var isSuccess: Boolean = false,
  var isSuccessDone: Boolean = false,
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(clientId)
    parcel.writeString(summary)
    // The enum is stored by name, so a parcel holding a renamed or removed constant cannot be read
    // back.
    parcel.writeString(type.name)
    parcel.writeInt(if (isSuccess) 1 else 0)
    parcel.writeInt(if (isSuccessDone) 1 else 0)
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<AiChatItem> = object : Parcelable.Creator<AiChatItem> {
      // Reading a null string throws at the forced non-null reads, and an unknown type name makes
      // valueOf throw.
      override fun createFromParcel(parcel: Parcel) = AiChatItem(
        parcel.readString()!!,
        parcel.readString()!!,
        ChatContentType.valueOf(parcel.readString()!!),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
      )

      override fun newArray(size: Int): Array<AiChatItem?> = arrayOfNulls(size)
    }
  }
}
