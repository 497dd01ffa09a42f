/*
 * Reads and writes Element as a JSON object with a single "value" key. It uses a nullable String
 * adapter, so the field may be absent or null. Unknown keys are skipped rather than rejected.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("CanGetFromField", "unused")
class ElementJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Element>() {
    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "value")

    /**
     * Capacity 29 matches the text length: 21 prefix characters, 7 for Element and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Element").append(')')
    }

    override fun fromJson(reader: JsonReader): Element {
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> value = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key and an explicit JSON null both produce Element(null), so nothing here
        // throws for absent data.
        return Element(
            value = value
        )
    }

    override fun toJson(writer: JsonWriter, value: Element?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
