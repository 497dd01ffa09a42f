/*
 * Converts CryptInfo to and from a flat JSON object of six string keys, all read and written
 * through one shared String adapter. Reading collects each field into a nullable local, skips
 * unknown keys, and only after endObject checks that every field arrived. Writing always emits all
 * six keys in a fixed order, whatever order they were read in.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptInfoJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CryptInfo>() {
    /**
     * The order here fixes the indices 0 to 5 matched in fromJson, so adding or reordering names
     * must change those branches too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "length",
        "cipher", "hint", "cipherText", "plainText")

    /**
     * This one adapter serves all six fields even though it is requested under the name "id".
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Capacity 31 is 21 for "GeneratedJsonAdapter(", 9 for "CryptInfo" and 1 for ")".
     */
    override fun toString(): String = buildString(31) {
        append("GeneratedJsonAdapter(").append("CryptInfo").append(')')
    }

    override fun fromJson(reader: JsonReader): CryptInfo {
        var id: String? = null
        var length: String? = null
        var cipher: String? = null
        var hint: String? = null
        var cipherText: String? = null
        var plainText: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Every branch throws on an explicit JSON null, naming the offending field, so
                // null is rejected as soon as it is read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> length = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("length", "length", reader)
                2 -> cipher = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("cipher", "cipher", reader)
                3 -> hint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hint",
                        "hint", reader)
                4 -> cipherText = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("cipherText", "cipherText", reader)
                5 -> plainText = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("plainText", "plainText", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing fields are checked in argument order, so input {"id":"a"} fails reporting
        // "length", the first absent one, not the later ones.
        return CryptInfo(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            length = length ?: throw Util.missingProperty("length", "length", reader),
            cipher = cipher ?: throw Util.missingProperty("cipher", "cipher", reader),
            hint = hint ?: throw Util.missingProperty("hint", "hint", reader),
            cipherText = cipherText ?: throw Util.missingProperty("cipherText", "cipherText",
                reader),
            plainText = plainText ?: throw Util.missingProperty("plainText", "plainText", reader)
        )
    }

    /**
     * A null top-level value throws; wrap with nullSafe() to allow it.
     */
    override fun toJson(writer: JsonWriter, info: CryptInfo?) {
        if (info == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, info.id)
        writer.name("length")
        stringAdapter.toJson(writer, info.length)
        writer.name("cipher")
        stringAdapter.toJson(writer, info.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, info.hint)
        writer.name("cipherText")
        stringAdapter.toJson(writer, info.cipherText)
        writer.name("plainText")
        stringAdapter.toJson(writer, info.plainText)
        writer.endObject()
    }
}
