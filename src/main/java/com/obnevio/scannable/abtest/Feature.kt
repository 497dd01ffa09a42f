/*
 * Holds a named feature with a float weight and passes it through a Parcel, writing the name and
 * then the weight and reading them back in that same order.
 */
package com.obnevio.scannable.abtest

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Feature(val name: String, val weight: Float): Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeFloat(weight)
    }
    companion object CREATOR : Parcelable.Creator<Feature> {
        override fun createFromParcel(parcel: Parcel): Feature {
            // A null name read from the parcel throws here.
            return Feature(parcel.readString()!!,
                parcel.readFloat())
        }
        override fun newArray(size: Int): Array<Feature?> {
            return arrayOfNulls(size)
        }
    }
}
