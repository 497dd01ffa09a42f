/*
 * Defines the Room entity for one PDF and its Word and Excel conversion tasks, stored in the
 * converts table. It can also be written to and rebuilt from a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the seventeen fields in the same order and with the same
 * types, because the Parcel holds no field names. Adding or moving a column means changing both.
 */
package com.evernote.android.multishotcamera.database

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.convert.ConvertSate

/**
 * guid is the primary key, and every column has a default, so the class can be built with no
 * arguments. Both state columns start at ConvertSate.NORMAL (-1), and active starts at the ordinal
 * of Active.ACTIVE.
 */
@Entity(tableName = "converts")
data class Convert(
        @PrimaryKey
        var guid: String = "",
        @ColumnInfo(name = "user_id")
        var userId: Int = 0, //该文件所属用户
        @ColumnInfo(name = "file_name")
        var fileName: String = "", //PDF文件名
        @ColumnInfo(name = "file_type")
        var fileType: Int = 0, //PDF文件类型
        @ColumnInfo(name = "file_hash")
        var fileHash: String = "", //PDF文件hash
        @ColumnInfo(name = "file_size")
        var fileSize: Long = 0, //PDF文件大小
        @ColumnInfo(name = "create_time")
        var createTime: Long = 0, //PDF文件创建时间
        @ColumnInfo(name = "update_time")
        var updateTime: Long = 0, //PDF文件更新时间
        @ColumnInfo(name = "from_local")
        var fromLocal: Boolean = false, //PDF文件是否是从本地直接导入
        @ColumnInfo(name = "uploaded")
        var uploaded: Boolean = false, //PDF文件是否上传成功
        @ColumnInfo(name = "docx_state")
        var docxState: Int = ConvertSate.NORMAL.state, //Word转换任务状态
        @ColumnInfo(name = "docx_file_name")
        var docxFileName: String = "", //转成Word后的文件名
        @ColumnInfo(name = "docx_convert_time")
        var docxConvertTime: Long = 0, //开始word转换的时间
        @ColumnInfo(name = "xlsx_state")
        var xlsxState: Int = ConvertSate.NORMAL.state, //Excel转换任务状态
        @ColumnInfo(name = "xlsx_file_name")
        var xlsxFileName: String = "", //转成Excel后后的文件名
        @ColumnInfo(name = "xlsx_convert_time")
        var xlsxConvertTime: Long = 0,//开始excel转换的时间
        @ColumnInfo(name = "active")
        var active: Int = Active.ACTIVE.ordinal //记录的有效性
) : Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeInt(userId)
        parcel.writeString(fileName)
        parcel.writeInt(fileType)
        parcel.writeString(fileHash)
        parcel.writeLong(fileSize)
        parcel.writeLong(createTime)
        parcel.writeLong(updateTime)
        // Booleans are written as ints, 1 for true and 0 for false, and createFromParcel reads
        // them back as value != 0.
        parcel.writeInt(if (fromLocal) 1 else 0)
        parcel.writeInt(if (uploaded) 1 else 0)
        parcel.writeInt(docxState)
        parcel.writeString(docxFileName)
        parcel.writeLong(docxConvertTime)
        parcel.writeInt(xlsxState)
        parcel.writeString(xlsxFileName)
        parcel.writeLong(xlsxConvertTime)
        parcel.writeInt(active)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Convert> {
        /**
         * Positional arguments follow the write order. Each readString()!! throws if the Parcel
         * holds null in that slot, which writeToParcel never writes, since every String field is
         * non-null.
         */
        override fun createFromParcel(parcel: Parcel): Convert {
            return Convert(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt())
        }

        /**
         * Returns an array of nulls for the Parcelable framework to fill.
         */
        override fun newArray(size: Int): Array<Convert?> {
            return arrayOfNulls(size)
        }
    }
}
