/*
 * Holds the two strings en and zh and parcels them in that order. createFromParcel reads them back
 * in the same order, and CommentBean uses it to read each of its nested entries.
 */
package com.obnevio.scanner

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Content(
  var en: String = "",
  var zh: String = ""
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Content> = object : Parcelable.Creator<Content> {
      override fun createFromParcel(source: Parcel): Content =
          Content(
              en = source.readString()!!,
              zh = source.readString()!!
          )

      override fun newArray(size: Int): Array<Content?> =
          Array<Content?>(size) { null }
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.apply {
      writeString(en)
      writeString(zh)
    }
  }
}
