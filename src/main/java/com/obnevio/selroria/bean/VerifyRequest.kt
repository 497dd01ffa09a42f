/*
 * Bundles the parameters of one verification request and moves them through Parcels. These are a
 * file string, spec id, fair flag and level, pixel size, file size limits, ppi, a background
 * colour JSON string, clothes and a source app id. Every nullable Int or Boolean is written as a
 * presence flag, 0 for null and 1 otherwise, followed by its value, while strings are written
 * directly. The parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so both must change together.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.obnevio.selroria.web.SourceType

/**
 * The defaults apply only when an argument is omitted. The parcel constructor passes every value
 * explicitly, so a null read from a parcel stays null.
 */
@Keep
data class VerifyRequest(
    var file: String? = "",
    var specId: Int? = 7,
    var isFair: Boolean? = false,
    var fairLevel: String? = "4",
    var widthPx: Int? = 390,
    var heightPx: Int? = 567,
    var fileSizeMax: Int? = -1,
    var fileSizeMin: Int? = -1,
    var ppi: Int? = 300,
    var backgroundColor: String? = "[{\"enc_color\":4427483,\"color_name\":\"blue\",\"start_color\":4427483}]",
    var clothes: String? = "",
    var sourceApp: Int? = SourceType.SCANNER.sourceId
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            // Any nonzero int becomes true, so the 1 written for true and the 0 written for false
            // both come back unchanged.
            parcel.readInt() != 0
        },
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        },
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt()
        }
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * With the defaults, the ints after the file string begin 1, 7 for specId, then 1, 0 for
     * isFair set to false.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // file has no flag of its own because writeString records null itself.
        dest.writeString(file)
        if (specId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(specId!!)
        }

        if(isFair == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(if (isFair!!) 1 else 0)
        }

        dest.writeString(fairLevel)

        if (widthPx == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(widthPx!!)
        }
        if (heightPx == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(heightPx!!)
        }
        // The default of -1 is written like any other value, as flag 1 then -1, so -1 and null
        // stay distinct.
        if (fileSizeMax == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fileSizeMax!!)
        }
        if (fileSizeMin == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(fileSizeMin!!)
        }
        if (ppi == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(ppi!!)
        }
        // backgroundColor is a single string holding a JSON array and is passed through as is; the
        // parcel never parses it.
        dest.writeString(backgroundColor)
        dest.writeString(clothes)
        // sourceApp is written last and defaults to the source id taken from SourceType.SCANNER.
        if (sourceApp == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(sourceApp!!)
        }
    }

    companion object CREATOR : Parcelable.Creator<VerifyRequest> {
        override fun createFromParcel(parcel: Parcel): VerifyRequest {
            return VerifyRequest(parcel)
        }

        override fun newArray(size: Int): Array<VerifyRequest?> {
            return arrayOfNulls(size)
        }
    }
}
