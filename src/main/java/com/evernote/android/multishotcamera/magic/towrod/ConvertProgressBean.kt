/*
 * Carries the state of one file conversion (source guid, file name, source and target types,
 * progress dialog state, progress value and error code) as a Parcelable so it can be passed
 * between Android components. writeToParcel writes the fields in a fixed order, with enums written
 * as their names, and CREATOR reads them back in exactly that order to rebuild the bean, so the
 * two must be changed together.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ProgressDialogState

@Keep
class ConvertProgressBean(
    /**
     * 源文件guid
     */
    var guid: String = "",
    /**
     * 需要执行的转换的文件名称
     */
    var fileName: String = "",

    /**
     * 原文件的类型
     */
    var fileType: ConvertFileType = ConvertFileType.WORD,
    /**
     * 转换的目标类型
     */
    var convertedFileType: ConvertFileType = ConvertFileType.WORD,

    /**
     * 进度对话框的状态
     */
    var progressDialogState: ProgressDialogState = ProgressDialogState.UPLOAD,
    /**
     * 转换状态的进度
     */
    var progress: Int = 0,
    /**
     * 转换失败时的错误码
     */
    var errorCode: String = ""

) :
    Parcelable {


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Enum values are stored by constant name, so reading survives a reordering of the enum but
     * valueOf throws if a constant is renamed or removed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(fileName)
        dest.writeString(fileType.name)
        dest.writeString(convertedFileType.name)
        dest.writeString(progressDialogState.name)
        dest.writeInt(progress)
        dest.writeString(errorCode)
    }


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ConvertProgressBean> {
            override fun createFromParcel(parcel: Parcel): ConvertProgressBean {
                // Each readString result is asserted non-null with !!, which holds because
                // writeToParcel only writes the non-null String properties; the order here must
                // match the writes one for one.
                return ConvertProgressBean(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    ConvertFileType.valueOf(parcel.readString()!!),
                    ConvertFileType.valueOf(parcel.readString()!!),
                    ProgressDialogState.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ConvertProgressBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
