/*
 * Carries the answer to a form dialog: the correlation id, a FormSubmitResult, and an optional map
 * of values. It can be written to an Android parcel and read back in the same field order: id, the
 * result enum's name, a presence flag, then a count and key-element pairs. The flag keeps a null
 * map distinct from an empty one.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonClass
import java.util.LinkedHashMap

@JsonClass(generateAdapter = true)
data class FormDialogResponse(
    val correlationId: String,
    val result: FormSubmitResult,
    val values: Map<String, Element>?
) : CeEvent(), Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(correlationId)
        // The enum goes across by name, and valueOf on the reading side throws
        // IllegalArgumentException for a name it does not know.
        out.writeString(result.name)
        if (values != null) {
            out.writeInt(1)
            out.writeInt(values.size)
            values.entries.forEach {
                out.writeString(it.key)
                // Each Element is written inline, without its class name, so the reading side must
                // call Element.CREATOR directly, as createFromParcel does.
                it.value.writeToParcel(out, flags)
            }
        } else {
            out.writeInt(0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FormDialogResponse> {
            override fun createFromParcel(inp: Parcel): FormDialogResponse {
                val correlationId = inp.readString()!!
                val result = FormSubmitResult.valueOf(inp.readString()!!)
                var values: Map<String, Element>? = null
                if (inp.readInt() != 0) {
                    val size = inp.readInt()
                    // LinkedHashMap keeps the entries in the order they were written.
                    val map = LinkedHashMap<String, Element>(size)
                    repeat(size) {
                        val key = inp.readString()!!
                        val value = Element.CREATOR.createFromParcel(inp)
                        map[key] = value
                    }
                    values = map
                }
                return FormDialogResponse(
                    correlationId,
                    result,
                    values
                )
            }

            override fun newArray(size: Int): Array<FormDialogResponse?> = arrayOfNulls(size)
        }
    }
}
