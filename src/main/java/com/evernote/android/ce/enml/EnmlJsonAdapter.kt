/*
 * Reads and writes Enml as a JSON object with keys success, cryptInfo and value. Three adapters
 * from the Moshi instance split the work: a non-null Boolean one for success, and nullable ones
 * for the CryptInfo list and the string, so those two keys may be absent or null. Reading fills
 * locals and constructs Enml after the closing brace, while writing always emits all three names
 * in the same order.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

internal class EnmlJsonAdapter(
        moshi: Moshi
) : JsonAdapter<Enml>() {
    private val options: JsonReader.Options = JsonReader.Options.of("success", "cryptInfo",
            "value")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
            "success")

    /**
     * The parameterized List<CryptInfo> type lets Moshi decode each list element as a CryptInfo.
     */
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "value")

    /**
     * Capacity 26 equals 21 + 4 + 1 characters of the result.
     */
    override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("Enml").append(')') }

    override fun fromJson(reader: JsonReader): Enml {
        var success: Boolean? = null
        var cryptInfo: List<CryptInfo>? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Only success rejects an explicit null; cryptInfo and value accept null or
                // absence and then stay null.
                0 -> success = booleanAdapter.fromJson(reader) ?: throw
                        unexpectedNull("success", "success", reader)
                1 -> cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                2 -> value = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only success is checked here, so for example {"success":true} yields Enml(true, null,
        // null).
        return Enml(
            success = success ?: throw missingProperty("success", "success", reader),
            cryptInfo = cryptInfo,
            value = value
        )
    }

    override fun toJson(writer: JsonWriter, value: Enml?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value.success)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value.value)
        writer.endObject()
    }
}
