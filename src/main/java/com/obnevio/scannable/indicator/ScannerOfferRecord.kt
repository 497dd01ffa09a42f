/*
 * Carries seven int or boolean fields and a CommonResponse, and lets the record pass through a
 * Parcel. writeToParcel writes the fields in declaration order and then has CommonResponse append
 * its own data; CREATOR reads them back in that same order, so the two sequences must change
 * together or every later field shifts.
 */
package com.obnevio.scannable.indicator

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class ScannerOfferRecord(
        var userId: Int = 0,
        var freeUsed: Int = 0,
        var firstDiscount: Int = 0,
        var androidFreeTrail: Int = 0,
        var androidFirstDiscount: Int = 0,
        var renewSubscription: Boolean = false,
        val LatestRecurringType: Int = 0,
        var commonResponse: CommonResponse = CommonResponse()
) : Parcelable {

  /**
   * Returns 0 because no file descriptors are written.
   */
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(userId)
    out.writeInt(freeUsed)
    out.writeInt(firstDiscount)
    out.writeInt(androidFreeTrail)
    out.writeInt(androidFirstDiscount)
    // The boolean travels as an int: true writes 1, and the reader treats any nonzero value as
    // true.
    out.writeInt(if (renewSubscription) 1 else 0)
    out.writeInt(LatestRecurringType)
    commonResponse.writeToParcel(out, flags)
  }

  companion object {

    @JvmField
    val CREATOR: Parcelable.Creator<ScannerOfferRecord> = object : Parcelable.Creator<ScannerOfferRecord> {
      override fun createFromParcel(source: Parcel): ScannerOfferRecord {
        return ScannerOfferRecord(source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt(),
                source.readInt() != 0,
                source.readInt(),
                CommonResponse.CREATOR.createFromParcel(source))
      }

      override fun newArray(size: Int): Array<ScannerOfferRecord?> {
        return arrayOfNulls(size)
      }
    }
  }
}
