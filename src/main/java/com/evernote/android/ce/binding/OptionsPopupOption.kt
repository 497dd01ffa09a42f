package com.evernote.android.ce.binding

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

/**
 * An option of an options popup.
 *
 * @property id identifier of the option
 * @property label option label
 * @property icon optional icon of the option
 * @property type either a normal option or an option for a destructive action
 */
@JsonClass(generateAdapter = true)
data class OptionsPopupOption(
    val id: String,
    val label: String,
    val icon: String? = null,
    val type: OptionsPopupOptionType = OptionsPopupOptionType.NORMAL
) : Parcelable {

    /**
     * The order must match createFromParcel. Type is stored by constant name, so renaming a
     * constant breaks parcels written before the rename.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(label)
        parcel.writeString(icon)
        parcel.writeString(type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Icon may be null. Id, label and type must be present. valueOf throws
     * IllegalArgumentException for an unknown type name.
     */
    companion object CREATOR : Parcelable.Creator<OptionsPopupOption> {
        override fun createFromParcel(parcel: Parcel): OptionsPopupOption {
            return OptionsPopupOption(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    OptionsPopupOptionType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<OptionsPopupOption?> {
            return arrayOfNulls(size)
        }
    }
}
