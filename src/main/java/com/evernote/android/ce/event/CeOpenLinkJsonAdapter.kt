/*
 * Reads and writes CeOpenLink as a JSON object through Moshi, handing each property to a per-type
 * adapter built once in the constructor. fromJson accepts fields in any order, skips unknown names
 * and records in a bit mask whether the defaulted sharing parameter was read. If sharing was read,
 * it calls the constructor directly. Otherwise it reflectively calls the synthetic defaults
 * constructor, which is cached in a volatile field. toJson writes all four properties in a fixed
 * order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CeOpenLinkJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CeOpenLink>() {
    /**
     * Indices here match the when branches in fromJson: 0 href, 1 module, 2 sharing, 3 version.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("href", "module", "sharing",
        "version")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "href")

    private val ceAppAdapter: JsonAdapter<CeApp> = moshi.adapter(CeApp::class.java, emptySet(),
        "module")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "sharing")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "version")

    @Volatile
    private var constructorRef: Constructor<CeOpenLink>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("CeOpenLink").append(')')
    }

    override fun fromJson(reader: JsonReader): CeOpenLink {
        var href: String? = null
        var sharing: Boolean? = false
        var version: String? = null
        var module: CeApp? = null
        // All bits set means no defaulted parameter has been read yet; bit 2 stands for sharing,
        // the third constructor parameter.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> href = nullableStringAdapter.fromJson(reader)
                // A JSON null here fails at once, while a missing module or version key is
                // reported only after the whole object is read.
                1 -> module = ceAppAdapter.fromJson(reader) ?: throw Util.unexpectedNull("module",
                    "module", reader)
                2 -> {
                    sharing = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sharing",
                        "sharing", reader)
                    // Clearing bit 2 tells the defaults constructor to keep the value read instead
                    // of applying the default.
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                    "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffffb is -1 with only bit 2 cleared, so this branch runs only when sharing
        // appeared; an object with just module and version leaves the mask at -1 and takes the
        // reflective path.
        return if (mask0 == 0xfffffffb.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            CeOpenLink(
                href = href,
                module = module ?: throw Util.missingProperty("module", "module", reader),
                sharing = sharing!!,
                version = version ?: throw Util.missingProperty("version", "version", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            val localConstructor: Constructor<CeOpenLink> = this.constructorRef ?:
                CeOpenLink::class.java.getDeclaredConstructor(String::class.java, CeApp::class.java,
                    Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The trailing mask and null marker make the constructor substitute defaults for
            // parameters whose bits are still set.
            localConstructor.newInstance(
                href,
                module ?: throw Util.missingProperty("module", "module", reader),
                sharing,
                version ?: throw Util.missingProperty("version", "version", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CeOpenLink?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("href")
        nullableStringAdapter.toJson(writer, value_.href)
        writer.name("module")
        ceAppAdapter.toJson(writer, value_.module)
        writer.name("sharing")
        booleanAdapter.toJson(writer, value_.sharing)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
