/*
 * Reads and writes EnmlRequest as a JSON object with keys type, resetChangesState and cryptInfo,
 * keeping the data class defaults for keys the input omits. fromJson clears one mask bit per key
 * it sees; if all three were seen it calls the normal constructor, otherwise it reflectively calls
 * Kotlin's synthetic defaults constructor with the mask so omitted parameters take their declared
 * defaults. Writing emits all three keys every time.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

internal class EnmlRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<EnmlRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("type", "resetChangesState",
            "cryptInfo")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "resetChangesState")

    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java),
            emptySet(), "cryptInfo")


    /**
     * Caches the reflective constructor after its first lookup; Volatile makes a value stored by
     * one thread visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<EnmlRequest>? = null

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("EnmlRequest").append(')') }

    override fun fromJson(reader: JsonReader): EnmlRequest {
        // Starts as false, not null, so the primitive boolean slot of the reflective call never
        // receives null; when its bit is still set the constructor ignores it and applies its
        // default.
        var resetChangesState: Boolean? = false
        reader.beginObject()
        var type: String? = null
        var cryptInfo: List<CryptInfo>? = null
        // -1 has all 32 bits set; type clears bit 0, resetChangesState bit 1 and cryptInfo bit 2.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw unexpectedNull("type", "type",
                            reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    resetChangesState = booleanAdapter.fromJson(reader) ?: throw
                            unexpectedNull("resetChangesState", "resetChangesState", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff8 means bits 0 to 2 are all cleared; for {"type":"x"} the mask stays
        // 0xfffffffe, so the else branch defaults the other two fields.
        return if (mask0 == 0xfffffff8.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly.
            EnmlRequest(
                type = type as String,
                resetChangesState = resetChangesState!!,
                cryptInfo = cryptInfo
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor.
            val localConstructor: Constructor<EnmlRequest> =
                    this.constructorRef ?: EnmlRequest::class.java.getDeclaredConstructor(
                     String::class.java, Boolean::class.javaPrimitiveType,
                     List::class.java, Integer.TYPE, Util.DEFAULT_CONSTRUCTOR_MARKER)
.also { this.constructorRef = it }
            // Arguments follow the synthetic constructor's shape: the three fields, the Int mask,
            // then null for the marker slot; an omitted type is passed as null and replaced by its
            // default.
            localConstructor.newInstance(
                type,
                resetChangesState,
                cryptInfo,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: EnmlRequest?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable " +
                    "values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("resetChangesState")
        booleanAdapter.toJson(writer, value.resetChangesState)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value.cryptInfo)
        writer.endObject()
    }
}
