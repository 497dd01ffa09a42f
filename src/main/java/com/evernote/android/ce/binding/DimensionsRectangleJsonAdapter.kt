/*
 * Converts DimensionsRectangle to and from a JSON object with the keys top, left, bottom and
 * right. A single Float adapter from the Moshi instance reads and writes all four values. A
 * prebuilt options table lets fromJson match each key by index. Reading collects the values into
 * local nullables and builds the rectangle only after the whole object is consumed, so every key
 * must be present.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("CanGetFromField", "unused")
class DimensionsRectangleJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DimensionsRectangle>() {
    /**
     * The indexes here are the case numbers in fromJson, so top is 0 and right is 3. Reordering
     * this list without reordering the cases would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("top", "left",
        "bottom", "right")

    private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java,
        emptySet(), "top")

    /**
     * Capacity 41 is the exact length of the resulting text: 21 for the prefix, 19 for the class
     * name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("DimensionsRectangle").append(')')
    }

    override fun fromJson(reader: JsonReader): DimensionsRectangle {
        var top: Float? = null
        var left: Float? = null
        var bottom: Float? = null
        var right: Float? = null
        reader.beginObject()
        // Keys may arrive in any order. A repeated key overwrites the earlier value, and an
        // explicit JSON null throws at once.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> top = floatAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("top",
                    "top", reader)

                1 -> left = floatAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("left",
                    "left", reader)

                2 -> bottom = floatAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("bottom",
                    "bottom", reader)

                3 -> right = floatAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("right",
                    "right", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return DimensionsRectangle(
            top = top ?: throw com.squareup.moshi.internal.Util.missingProperty("top", "top", reader),
            left = left ?: throw com.squareup.moshi.internal.Util.missingProperty("left", "left", reader),
            bottom = bottom ?: throw com.squareup.moshi.internal.Util.missingProperty("bottom", "bottom", reader),
            right = right ?: throw com.squareup.moshi.internal.Util.missingProperty("right", "right", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DimensionsRectangle?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("top")
        floatAdapter.toJson(writer, value.top)
        writer.name("left")
        floatAdapter.toJson(writer, value.left)
        writer.name("bottom")
        floatAdapter.toJson(writer, value.bottom)
        writer.name("right")
        floatAdapter.toJson(writer, value.right)
        writer.endObject()
    }
}
