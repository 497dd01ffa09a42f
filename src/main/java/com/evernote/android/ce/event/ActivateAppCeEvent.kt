/*
 * Event carrying a CeApp, a version and an optional Payload array, usable both as Moshi JSON and
 * as an Android Parcelable. It is a plain class with hand-written equals, hashCode and toString,
 * so the array is compared, hashed and printed by its contents rather than by reference.
 * writeToParcel and CREATOR must keep the same field order for a round trip to work.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonClass
import java.util.Arrays

@JsonClass(generateAdapter = true)
class ActivateAppCeEvent(
    val app: CeApp,
    val version: String,
    val payload: Array<Payload>?
) : CeEvent(), Parcelable {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ActivateAppCeEvent

    if (app != other.app) return false
    if (version != other.version) return false
    // Arrays.equals treats two null arrays as equal and compares elements with their own equals.
    if (!Arrays.equals(payload, other.payload)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = app.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + (payload?.contentHashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    return "ActivateAppCeEvent(app=$app, version=$version, payload=${Arrays.toString(payload)})"
  }

  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    // The enum is stored by name and restored with valueOf, so renaming a CeApp constant makes
    // valueOf throw for parcels written before the rename.
    out.writeString(app.name)
    out.writeString(version)
    payload.let {
      if (it == null) {
        // A 0/1 flag comes first so that null and empty stay distinct: null writes only 0, while
        // two payloads write 1, 2 and then each payload.
        out.writeInt(0)
      } else {
        out.writeInt(1)
        val size = it.size
        out.writeInt(size)
        for (payload in it) payload.writeToParcel(out, flags)
      }
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ActivateAppCeEvent> {
      override fun createFromParcel(parcel: Parcel): ActivateAppCeEvent {
        return ActivateAppCeEvent(
            app = CeApp.valueOf(parcel.readString()!!),
            version = parcel.readString()!!,
            payload = parcel.readInt().let {
              if (it == 0) null else {
                val size = parcel.readInt()
                Array(size) { Payload.CREATOR.createFromParcel(parcel) }
              }
            }
        )
      }

      override fun newArray(size: Int): Array<ActivateAppCeEvent?> {
        return arrayOfNulls(size)
      }
    }
  }
}
