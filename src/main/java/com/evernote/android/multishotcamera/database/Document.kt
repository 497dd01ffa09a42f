/*
 * Maps one row of the "documents" table through Room and also implements Parcelable by hand, so a
 * document can be passed between Android components. writeToParcel writes the fields in
 * constructor order, and CREATOR.createFromParcel reads them back positionally in that same order.
 * The two methods therefore have to change together whenever a field is added, removed or
 * reordered. The dirty, active and syncState columns hold plain ints taken from other types rather
 * than those types themselves.
 */
package com.evernote.android.multishotcamera.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.ModifyState

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor. dirty and
 * active default to enum ordinals, so reordering the constants of ModifyState or Active changes
 * what stored values mean.
 */
@Entity(tableName = "documents")
data class Document (
        @PrimaryKey
        var guid: String = "",
        @ColumnInfo(name = "user_id")
        var userId: Int = 0,
        @ColumnInfo(name = "title")
        var title: String = "",
        @ColumnInfo(name = "count")
        var count: Int = 0,
        @ColumnInfo(name = "share_to")
        var shareTo: String = "",
        @ColumnInfo(name = "share_time")
        var shareTime: Long = 0L,
        @ColumnInfo(name = "scan_type")
        var scanType: Int = 0,
        @ColumnInfo(name = "local_save_days")
        var localSaveDays: Int = 1,
        @ColumnInfo(name = "parent_guid")
        var parentGuid: String = "",
        @ColumnInfo(name = "update_time")
        var updateTime: Long = 0L,
        @ColumnInfo(name = "from_local")
        var fromLocal: Boolean = true,
        @ColumnInfo(name = "dirty")
        var dirty: Int = ModifyState.DIRTY.ordinal,
        @ColumnInfo(name = "active")
        var active: Int = Active.ACTIVE.ordinal,
        @ColumnInfo(name = "sync_state")
        var syncState: Int = CloudSyncState.UN_SYNC.id
) : Parcelable {

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Parcel values are untagged, so each write here must line up with the read at the same
         * position in createFromParcel.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
                out.writeString(guid)
                out.writeInt(userId)
                out.writeString(title)
                out.writeInt(count)
                out.writeString(shareTo)
                out.writeLong(shareTime)
                out.writeInt(scanType)
                out.writeInt(localSaveDays)
                out.writeString(parentGuid)
                out.writeLong(updateTime)
                // The Boolean goes in as 1 or 0 and is read back as readInt() != 0.
                out.writeInt(if (fromLocal) 1 else 0)
                out.writeInt(dirty)
                out.writeInt(active)
                out.writeInt(syncState)
        }

        companion object CREATOR : Parcelable.Creator<Document> {
                override fun createFromParcel(parcel: Parcel): Document {
                        // The !! on each readString() holds because writeToParcel only writes the
                        // non-null String properties.
                        return Document(parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readString()!!,
                                parcel.readLong(), parcel.readInt(), parcel.readInt(), parcel.readString()!!, parcel.readLong(), parcel.readInt() != 0,
                                parcel.readInt(), parcel.readInt(), parcel.readInt())
                }

                override fun newArray(size: Int): Array<Document?> {
                        return arrayOfNulls(size)
                }
        }

}
