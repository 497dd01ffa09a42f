/*
 * Image is a Room entity for the "images" table, where each row describes one captured page. A row
 * holds the page's files, its rotation, crop and filter edits, and separate upload and sync state
 * for the raw and colored versions. Instances cross Android component boundaries as a Parcelable:
 * writeToParcel writes every field in a fixed order, and CREATOR.createFromParcel reads them back
 * in that same order. clone makes a shallow copy through Object.clone.
 */
package com.evernote.android.multishotcamera.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.UploadState
import com.obnevio.filterimage.FilterType

/**
 * guid is the primary key, so inserting a second row with the same guid clashes with the existing
 * one. Enum-backed fields are stored as plain Ints (Active ordinal, UploadState and CloudSyncState
 * ids, FilterType code). Reordering Active's constants would therefore change the meaning of rows
 * already stored. Every constructor parameter has a default, so Kotlin also generates a
 * no-argument constructor.
 */
@Entity(tableName = "images")
data class Image(
        @PrimaryKey var guid: String = "",
        /**
         * 文档的guid
         */
        @ColumnInfo(name = "document_guid")
        var documentGuid: String = "",
        /**
         * 文件名
         */
        @ColumnInfo(name = "file_name")
        var fileName: String = "",
        @ColumnInfo(name = "file_length")
        var fileLength: Long = 0,
        var mime: String = "",
        @ColumnInfo(name = "create_time")
        var createTime: Long = 0,
        @ColumnInfo(name = "update_time")
        var updateTime: Long = 0,
        var position: Int = 0,
        /*
         * 旋转角度
         */
        var rotation: Int = 0,
        /*
         * 裁剪点，以字符串保存
         */
        @ColumnInfo(name = "crop_points")
        var cropPoints: String = "",
        @ColumnInfo(name = "colored_file_name")
        var coloredFileName: String = "",
        @ColumnInfo(name = "enhance_file_name")
        var enhanceFileName: String = "",
        /*
         * 当前显示的文件
         */
        var show: String = "raw",
        /*
         * 标记是否使用
         */
        var active: Int = Active.ACTIVE.ordinal,
        /*
         * 文档处理类型
         */
        @ColumnInfo(name = "scan_type")
        var scanType: Int = -1,
        /*
         * 滤镜类型标记
         */
        @ColumnInfo(name = "filter_type")
        var filterType: Int = FilterType.FILTER_ORIGIN.filterTypeCode,
        /*
         * 滤镜进度
         */
        @ColumnInfo(name = "filter_progress")
        var filterProgress: Int = 0,
        /*
         * 图片是否来自本地
         */
        @ColumnInfo(name = "from_local")
        var fromLocal: Boolean = true,
        //raw data related
        @ColumnInfo(name = "raw_guid")
        var rawGuid: String = "",
        @ColumnInfo(name = "raw_hash")
        var rawHash: String = "",
        @ColumnInfo(name = "raw_ext")
        var rawExt: String = "",
        @ColumnInfo(name = "raw_uploaded")
        var rawUploaded: Int = UploadState.LOCAL.id,
        @ColumnInfo(name = "raw_state")
        var rawState: Int = CloudSyncState.UN_SYNC.id,
        //colored data related
        @ColumnInfo(name = "colored_guid")
        var coloredGuid: String = "",
        @ColumnInfo(name = "colored_file_length")
        var coloredFileLength: Long = 0,
        @ColumnInfo(name = "colored_mime")
        var coloredMime: String = "",
        @ColumnInfo(name = "colored_hash")
        var coloredHash: String = "",
        @ColumnInfo(name = "colored_ext")
        var coloredExt: String = "",
        @ColumnInfo(name = "colored_uploaded")
        var coloredUploaded: Int = UploadState.LOCAL.id,
        @ColumnInfo(name = "colored_state")
        var coloredState: Int = CloudSyncState.UN_SYNC.id)
    : Parcelable, Cloneable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Image> = object : Parcelable.Creator<Image> {
            // Reads must follow exactly the order and types written by writeToParcel, or every
            // later field is misread. A null string becomes "", and that includes show, even
            // though its constructor default is "raw". fromLocal comes back true for any nonzero
            // int, so the 1 written for true round-trips.
            override fun createFromParcel(parcelIn: Parcel): Image {
                return Image(
                        guid = parcelIn.readString() ?: "",
                        documentGuid = parcelIn.readString() ?: "",
                        fileName = parcelIn.readString() ?: "",
                        fileLength = parcelIn.readLong(),
                        mime = parcelIn.readString() ?: "",
                        createTime = parcelIn.readLong(),
                        updateTime = parcelIn.readLong(),
                        position = parcelIn.readInt(),
                        rotation = parcelIn.readInt(),
                        cropPoints = parcelIn.readString() ?: "",
                        coloredFileName = parcelIn.readString() ?: "",
                        enhanceFileName = parcelIn.readString() ?: "",
                        show = parcelIn.readString() ?: "",
                        active = parcelIn.readInt(),
                        scanType = parcelIn.readInt(),
                        filterType = parcelIn.readInt(),
                        filterProgress = parcelIn.readInt(),
                        fromLocal = parcelIn.readInt() != 0,
                        rawGuid = parcelIn.readString() ?: "",
                        rawHash = parcelIn.readString() ?: "",
                        rawExt = parcelIn.readString() ?: "",
                        rawUploaded = parcelIn.readInt(),
                        rawState = parcelIn.readInt(),
                        coloredGuid = parcelIn.readString() ?: "",
                        coloredFileLength = parcelIn.readLong(),
                        coloredMime = parcelIn.readString() ?: "",
                        coloredHash = parcelIn.readString() ?: "",
                        coloredExt = parcelIn.readString() ?: "",
                        coloredUploaded = parcelIn.readInt(),
                        coloredState = parcelIn.readInt())
            }

            // Returns an array of num null slots, which the framework fills when unparcelling
            // arrays of Image.
            override fun newArray(num: Int): Array<Image?> {
                return arrayOfNulls(num)
            }
        }
    }

    // Writes all thirty fields in declaration order, grouped as general fields, then raw-data
    // fields, then colored-data fields. Adding, removing or reordering a field means changing both
    // this method and createFromParcel in the same way.
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(guid)
            writeString(documentGuid)
            writeString(fileName)
            writeLong(fileLength)
            writeString(mime)
            writeLong(createTime)
            writeLong(updateTime)
            writeInt(position)
            writeInt(rotation)
            writeString(cropPoints)
            writeString(coloredFileName)
            writeString(enhanceFileName)
            writeString(show)
            writeInt(active)
            writeInt(scanType)
            writeInt(filterType)
            writeInt(filterProgress)
            // Booleans are written as 1 or 0 so they can be read back with readInt.
            writeInt(if (fromLocal) 1 else 0)
            writeString(rawGuid)
            writeString(rawHash)
            writeString(rawExt)
            writeInt(rawUploaded)
            writeInt(rawState)
            writeString(coloredGuid)
            writeLong(coloredFileLength)
            writeString(coloredMime)
            writeString(coloredHash)
            writeString(coloredExt)
            writeInt(coloredUploaded)
            writeInt(coloredState)
        }
    }

    // Returns 0 because no field is a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Declared public to widen the protected Object.clone so that callers can copy an Image,
    // casting the Any result back to Image. The copy is shallow, but every field is a String or a
    // primitive, so the copy and the original share nothing mutable.
    public override fun clone(): Any {
        return super.clone()
    }
}
