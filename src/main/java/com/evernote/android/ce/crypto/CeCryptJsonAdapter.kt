/*
 * Converts CeCrypt to and from a JSON object whose only recognized key is "decrypt", handing the
 * nested value to the Decrypt adapter obtained from Moshi. Reading requires that key to be present
 * and non-null; any other key is skipped.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CeCryptJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CeCrypt>() {
    /**
     * "decrypt" gets index 0 in selectName; a name not in this list returns -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("decrypt")

    private val decryptAdapter: JsonAdapter<Decrypt> = moshi.adapter(Decrypt::class.java, emptySet(),
        "decrypt")

    /**
     * Capacity 29 is the exact length of "GeneratedJsonAdapter(" (21) plus "CeCrypt" (7) plus ")"
     * (1).
     */
    override fun toString(): String = buildString(29) {
        append("GeneratedJsonAdapter(").append("CeCrypt").append(')')
    }

    override fun fromJson(reader: JsonReader): CeCrypt {
        var decrypt: Decrypt? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws here rather than leaving decrypt unset; if the key
                // repeats, the last value wins.
                0 -> decrypt = decryptAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("decrypt", "decrypt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Reached with decrypt still null only when the key never appeared, which throws
        // missingProperty.
        return CeCrypt(
            decrypt = decrypt ?: throw Util.missingProperty("decrypt", "decrypt", reader)
        )
    }

    /**
     * A null top-level value throws; callers needing nulls must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, crypt: CeCrypt?) {
        if (crypt == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("decrypt")
        decryptAdapter.toJson(writer, crypt.decrypt)
        writer.endObject()
    }
}
