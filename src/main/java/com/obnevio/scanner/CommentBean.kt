/*
 * Holds one comment entry (a photo URL, a name, a job, one Content for the comment text and a list
 * of Content items) and flattens it into an Android Parcel and back. writeToParcel and
 * createFromParcel must agree on field order: three strings, then the comment Content, then a
 * count followed by that many Content entries.
 */
package com.obnevio.scanner

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommentBean(
  var photoUrl: String = "",
  var name: String = "",
  var job: String = "",
  var commentContent: Content = Content(),
  var function: ArrayList<Content> = ArrayList()
) : Parcelable {

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<CommentBean> = object : Parcelable.Creator<CommentBean> {
      override fun createFromParcel(source: Parcel): CommentBean =
          CommentBean(
              photoUrl = source.readString()!!,
              name = source.readString()!!,
              job = source.readString()!!,
              commentContent = Content.CREATOR.createFromParcel(source),
              function = source.readInt().let { funSize ->
                ArrayList<Content>(funSize).apply {
                  // The count written before the entries sizes the list and bounds the loop, so a
                  // count of 0 gives an empty range and an empty list.
                  for (i in 1..funSize) {
                    add(Content.CREATOR.createFromParcel(source))
                  }
                }
              }
          )

      override fun newArray(size: Int): Array<CommentBean?> =
          Array<CommentBean?>(size) { null }
    }
  }

  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.apply {
      writeString(photoUrl)
      writeString(name)
      writeString(job)
      commentContent.writeToParcel(dest, flags)
      writeInt(function.size)
      function.forEach {
        it.writeToParcel(dest, flags)
      }
    }
  }
}
