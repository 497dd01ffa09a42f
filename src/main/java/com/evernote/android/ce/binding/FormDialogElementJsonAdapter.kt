/*
 * Chooses the concrete FormDialogElement subtype from the JSON "type" field when reading and from
 * the value's runtime class when writing. Each case is delegated to the Moshi adapter for that
 * subtype.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FormDialogElementJsonAdapter(private val moshi: Moshi): JsonAdapter<FormDialogElement>() {
    override fun fromJson(reader: JsonReader): FormDialogElement? {
        @Suppress("UNCHECKED_CAST")
        val map = reader.readJsonValue() as? Map<String, Any> ?: return null
        // A missing or non-string type, or a type not listed below, returns null instead of
        // throwing.
        return when (map["type"] as? String ?: return null) {
            "textInput" -> moshi.adapter(FormDialogElementTextInput::class.java).fromJsonValue(map)
            "warningText" -> moshi.adapter(FormDialogElementWarningText::class.java).fromJsonValue(
                map
            )
            "radioInput" -> moshi.adapter(FormDialogElementRadioInput::class.java).fromJsonValue(map)
            "infoText" -> moshi.adapter(FormDialogElementInfoText::class.java).fromJsonValue(map)
            else -> null
        } as FormDialogElement?
    }

    override fun toJson(writer: JsonWriter, value: FormDialogElement?) {
        when (value) {
            is FormDialogElementTextInput -> moshi.adapter<FormDialogElement?>(FormDialogElementTextInput::class.java)
            is FormDialogElementInfoText -> moshi.adapter<FormDialogElement?>(FormDialogElementInfoText::class.java)
            is FormDialogElementWarningText -> moshi.adapter<FormDialogElement?>(FormDialogElementWarningText::class.java)
            is FormDialogElementRadioInput -> moshi.adapter<FormDialogElement?>(FormDialogElementRadioInput::class.java)
            // A null value returns without writing anything.
            null -> return
        }.toJson(writer, value)
    }
}
