/*
 * Carries the account fields the editor page reads (shard, name, ids, tokens, host, service level
 * and business admin flag) through a Parcel. Writes and reads follow declaration order and must
 * stay aligned.
 */
package com.evernote.android.ce.javascript.initializers

import account2.ServiceLevel
import android.os.Parcel
import android.os.Parcelable

data class UserData(
    val shardId: String,
    val displayUsername: String,
    val userId: Int,
    val authToken: String,
    val serviceHost: String,
    val accountType: ServiceLevel,
    val businessID: Int,
    val businessAuthToken: String,
    val isBusinessAdmin: Boolean
) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(shardId)
        out.writeString(displayUsername)
        out.writeInt(userId)
        out.writeString(authToken)
        out.writeString(serviceHost)
        // Stored by enum name rather than ordinal, so the read depends on the constant's name, not
        // its position.
        out.writeString(accountType.name)
        out.writeInt(businessID)
        out.writeString(businessAuthToken)
        out.writeInt(if (isBusinessAdmin) 1 else 0)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<UserData> = UserDataCreator()

        private class UserDataCreator : Parcelable.Creator<UserData> {
            // Strings use !!, so a null one throws. A service-level name unknown to ServiceLevel
            // makes valueOf throw IllegalArgumentException. The last int maps 0 to false.
            override fun createFromParcel(parcel: Parcel) = UserData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                ServiceLevel.valueOf(parcel.readString()!!),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0
            )

            override fun newArray(size: Int) = arrayOfNulls<UserData>(size)
        }
    }
}
