/*
 * Converts a DecryptionRequest to and from a JSON object with the string keys cipherText, cipher,
 * hint and id. One String adapter, taken from the Moshi instance at construction, handles every
 * key in both directions. Reading gathers values into locals, skips unknown keys, and builds the
 * request only after the closing brace, so a missing or null key fails instead of yielding a
 * partial object.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

class DecryptionRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<DecryptionRequest>() {
    /**
     * The order matters: selectName returns 0 to 3 by position in this list, and the branches in
     * fromJson are keyed to those indexes.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("cipherText", "cipher", "hint",
            "id")

    /**
     * This one non-null String adapter serves all four keys, not just cipherText.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "cipherText")

    /**
     * Capacity 39 is exactly the length of the result: 21 + 17 + 1 characters.
     */
    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("DecryptionRequest").append(')') }

    override fun fromJson(reader: JsonReader): DecryptionRequest {
        var cipherText: String? = null
        var cipher: String? = null
        var hint: String? = null
        var id: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for any key is rejected rather than stored, and a key that
                // appears twice keeps its last value.
                0 -> cipherText = stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("cipherText", "cipherText", reader)
                1 -> cipher = stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("cipher", "cipher", reader)
                2 -> hint = stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("hint", "hint", reader)
                3 -> id = stringAdapter.fromJson(reader) ?: throw
                        unexpectedNull("id", "id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A field still null here never appeared in the object, so missingProperty reports it with
        // the property name and reader path.
        return DecryptionRequest(
            cipherText = cipherText ?: throw missingProperty("cipherText", "cipherText", reader),
            cipher = cipher ?: throw missingProperty("cipher", "cipher", reader),
            hint = hint ?: throw missingProperty("hint", "hint", reader),
            id = id ?: throw missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: DecryptionRequest?) {
        // Null input is refused; callers that need nullable output must wrap the adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("cipherText")
        stringAdapter.toJson(writer, value.cipherText)
        writer.name("cipher")
        stringAdapter.toJson(writer, value.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, value.hint)
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.endObject()
    }
}
