/*
 * Converts FormDialogElementInfoText to and from JSON. Because type has a default, fromJson
 * records in a bit mask whether it was supplied and chooses between two ways to construct. It uses
 * the plain constructor when type was read, and otherwise a reflective constructor that applies
 * the declared default. The reflective constructor is looked up once and cached in a volatile
 * field that later calls share.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

@Suppress("CanGetFromField", "unused")
class FormDialogElementInfoTextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormDialogElementInfoText>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "type")

    @Volatile
    private var constructorRef: Constructor<FormDialogElementInfoText>? = null

    override fun toString(): String = buildString(47) {
        append("GeneratedJsonAdapter(").append("FormDialogElementInfoText").append(')')
    }

    override fun fromJson(reader: JsonReader): FormDialogElementInfoText {
        var type: String? = null
        var content: String? = null
        // The mask starts with every bit set. Bit 0 is cleared when type is read, so a set bit
        // means the default applies.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("type",
                        "type", reader)
                    mask = mask and 1.inv()
                }

                1 -> content = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("content",
                    "content", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"content":"x"} leaves the mask at -1, takes the else branch and yields type
        // "infoText". {"type":"t","content":"x"} makes the mask 0xfffffffe and uses the direct
        // constructor.
        if (mask == 0xfffffffe.toInt()) {
            return FormDialogElementInfoText(
                type = type as String,
                content = content ?: throw com.squareup.moshi.internal.Util.missingProperty("content", "content", reader)
            )
        } else {
            // Concurrent first calls may each look the constructor up, which gives equivalent
            // results. The volatile field makes the stored reference visible to other threads.
            val localConstructor: Constructor<FormDialogElementInfoText> =
                this.constructorRef ?: FormDialogElementInfoText::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            return localConstructor.newInstance(
                type,
                content ?: throw com.squareup.moshi.internal.Util.missingProperty("content", "content", reader),
                mask,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: FormDialogElementInfoText?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        // Type is always written, even when it equals the default.
        stringAdapter.toJson(writer, value.type)
        writer.name("content")
        stringAdapter.toJson(writer, value.content)
        writer.endObject()
    }
}
