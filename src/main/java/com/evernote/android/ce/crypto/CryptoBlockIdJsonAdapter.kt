/*
 * Converts CryptoBlockId to and from a JSON object holding a single required string "id". Unknown
 * keys are skipped on read; a null or missing "id" throws.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptoBlockIdJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptoBlockId>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Capacity 35 is 21 for "GeneratedJsonAdapter(", 13 for "CryptoBlockId" and 1 for ")".
     */
    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("CryptoBlockId").append(')')
    }

    override fun fromJson(reader: JsonReader): CryptoBlockId {
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for "id" throws here; a repeated key keeps the last value.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only an "id" key that never appeared leaves id null at this point, which throws
        // missingProperty.
        return CryptoBlockId(
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    /**
     * A null argument throws; the output is always exactly {"id":...}.
     */
    override fun toJson(writer: JsonWriter, id: CryptoBlockId?) {
        if (id == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, id.id)
        writer.endObject()
    }
}
