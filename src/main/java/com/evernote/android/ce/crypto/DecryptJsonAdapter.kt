/*
 * Converts Decrypt to and from JSON with a required string "plainText" and an optional "cryptInfo"
 * object parsed by the CryptoBlockId adapter from Moshi. The two fields differ in null handling: a
 * null or missing plainText throws, while cryptInfo may be null or absent.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Decrypt>() {
    private val options: JsonReader.Options = JsonReader.Options.of("plainText",
        "cryptInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "plainText")

    /**
     * Typed as nullable so that a JSON null for "cryptInfo" is stored as-is instead of throwing.
     */
    private val nullableCryptoBlockIdAdapter: JsonAdapter<CryptoBlockId?> =
        moshi.adapter(CryptoBlockId::class.java, emptySet(), "cryptInfo")

    /**
     * Capacity 29 is 21 for "GeneratedJsonAdapter(", 7 for "Decrypt" and 1 for ")".
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("Decrypt").append(')')
    }

    override fun fromJson(reader: JsonReader): Decrypt {
        var plainText: String? = null
        var cryptInfo: CryptoBlockId? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> plainText = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("plainText", "plainText", reader)
                // No null check, so a JSON null and a missing key both leave cryptInfo null.
                1 -> cryptInfo = nullableCryptoBlockIdAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only plainText is verified; cryptInfo passes through as whatever was read, possibly
        // null.
        return Decrypt(
            plainText = plainText ?: throw Util.missingProperty("plainText", "plainText", reader),
            cryptInfo = cryptInfo
        )
    }

    /**
     * The "cryptInfo" name is always written, and a null value is handed to the nullable adapter
     * rather than skipped here.
     */
    override fun toJson(writer: JsonWriter, decrypt: Decrypt?) {
        if (decrypt == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("plainText")
        stringAdapter.toJson(writer, decrypt.plainText)
        writer.name("cryptInfo")
        nullableCryptoBlockIdAdapter.toJson(writer, decrypt.cryptInfo)
        writer.endObject()
    }
}
