/*
 * Parcelable result of the share call, holding the result code, the share id and a nested common
 * response; Gson fills it from JSON, and the default values are used when there is no usable
 * reply.
 */
package com.obnevio.scannable.note

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AuditResponseBean(
    var sharedResult: Int = 0,

    var sharedId: Long = 0,

    var commonResponse: CommonResponseBean = CommonResponseBean()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel: int, then long, then the
     * nested bean written inline.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(sharedResult)
        parcel.writeLong(sharedId)
        commonResponse.writeToParcel(parcel, flags)
    }


    companion object CREATOR : Parcelable.Creator<AuditResponseBean> {

        override fun createFromParcel(parcel: Parcel): AuditResponseBean {
            return AuditResponseBean(
                parcel.readInt(),
                parcel.readLong(),
                CommonResponseBean.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AuditResponseBean?> {
            return arrayOfNulls(size)
        }
    }
}
