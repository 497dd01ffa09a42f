/*
 * Converts AssignGift to and from JSON objects with Moshi, handing each field to a per-type
 * adapter that is obtained once from the Moshi instance. Reading matches keys by their position in
 * options and skips unknown keys. A missing or explicit-null value for any of the four required
 * fields throws. A bit mask records whether giftSkuInfo appeared, and that decides between the
 * plain constructor and a reflectively found defaults-aware one cached in constructorRef. Writing
 * emits all five keys in a fixed order.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssignGiftJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AssignGift>() {

    /**
     * The index of each name here is the value selectName returns, so this order must match the
     * branches of the when in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "giftCode", "giftSku", "expireAt", "status", "giftSkuInfo"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "giftCode")

    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "expireAt")

    private val giftStatusAdapter: JsonAdapter<GiftStatus> =
        moshi.adapter(GiftStatus::class.java, emptySet(), "status")

    private val nullableGiftSkuInfoAdapter: JsonAdapter<GiftSkuInfo> =
        moshi.adapter(GiftSkuInfo::class.java, emptySet(), "giftSkuInfo")

    @Volatile
    private var constructorRef: Constructor<AssignGift>? = null

    override fun fromJson(reader: JsonReader): AssignGift {
        reader.beginObject()
        // A cleared bit marks a parameter that was read and must not take its default value
        var mask = -1

        var giftCode: String? = null
        var giftSku: String? = null
        var expireAt: Long? = null
        var status: GiftStatus? = null
        var giftSkuInfo: GiftSkuInfo? = null

        while (reader.hasNext()) {
            // selectName returns the index of the key in options, or -1 for a key not listed
            // there.
            when (reader.selectName(options)) {
                0 -> {
                    giftCode = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here with unexpectedNull,
                    // while an absent field fails later with missingProperty.
                    if (giftCode == null) {
                        throw Util.unexpectedNull("giftCode", "giftCode", reader)
                    }
                }

                1 -> {
                    giftSku = stringAdapter.fromJson(reader)
                    if (giftSku == null) {
                        throw Util.unexpectedNull("giftSku", "giftSku", reader)
                    }
                }

                2 -> {
                    expireAt = longAdapter.fromJson(reader)
                    if (expireAt == null) {
                        throw Util.unexpectedNull("expireAt", "expireAt", reader)
                    }
                }

                3 -> {
                    status = giftStatusAdapter.fromJson(reader)
                    if (status == null) {
                        throw Util.unexpectedNull("status", "status", reader)
                    }
                }

                4 -> {
                    giftSkuInfo = nullableGiftSkuInfoAdapter.fromJson(reader)
                    // Clears bit 4 (0x10), the position of giftSkuInfo among the five constructor
                    // parameters, so the property keeps the value that was read, even null,
                    // instead of its default.
                    mask = mask and 0xffffffef.toInt()
                }

                -1 -> {
                    // Unknown keys are consumed together with their values so that reading resumes
                    // at the next name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Example: if giftSkuInfo was read, mask is -1 and 0xffffffef, which equals 0xffffffef, so
        // no default is needed and the primary constructor runs directly; if it was absent, mask
        // stays -1 and the path below applies.
        if (mask == 0xffffffef.toInt()) {
            return AssignGift(
                giftCode = giftCode ?: throw Util.missingProperty("giftCode", "giftCode", reader),
                giftSku = giftSku ?: throw Util.missingProperty("giftSku", "giftSku", reader),
                expireAt = expireAt ?: throw Util.missingProperty("expireAt", "expireAt", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                giftSkuInfo = giftSkuInfo
            )
        }

        // With bit 4 still set, the defaults-aware constructor substitutes the default null for
        // giftSkuInfo; its two trailing parameters are the mask and the Moshi marker argument,
        // passed as null.
        var constructor = constructorRef
        if (constructor == null) {
            constructor = AssignGift::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Long::class.javaPrimitiveType,
                GiftStatus::class.java,
                GiftSkuInfo::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            )
            constructorRef = constructor
        }

        return constructor.newInstance(
            giftCode ?: throw Util.missingProperty("giftCode", "giftCode", reader),
            giftSku ?: throw Util.missingProperty("giftSku", "giftSku", reader),
            expireAt ?: throw Util.missingProperty("expireAt", "expireAt", reader),
            status ?: throw Util.missingProperty("status", "status", reader),
            giftSkuInfo,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: AssignGift?) {
        // This adapter rejects null itself; callers who need to write nulls wrap it with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()

        writer.name("giftCode")
        stringAdapter.toJson(writer, value.giftCode)

        writer.name("giftSku")
        stringAdapter.toJson(writer, value.giftSku)

        writer.name("expireAt")
        longAdapter.toJson(writer, value.expireAt)

        writer.name("status")
        giftStatusAdapter.toJson(writer, value.status)

        // The giftSkuInfo key is written on every call, whatever its value.
        writer.name("giftSkuInfo")
        nullableGiftSkuInfoAdapter.toJson(writer, value.giftSkuInfo)

        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(AssignGift)"
    }
}
