/*
 * Decodes and encodes GiftSkuInfo and uses mask0 to record which of its three defaulted fields
 * arrived in the JSON. Each key that is read clears one bit. If all three keys were present, the
 * primary constructor is called directly. Otherwise the reflective defaults constructor fills the
 * absent fields with the class's declared defaults. Unknown keys are skipped, and explicit nulls
 * throw.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class GiftSkuInfoJsonAdapter(moshi: Moshi) : JsonAdapter<GiftSkuInfo>() {

    private val options: JsonReader.Options = JsonReader.Options.of("type", "giftSku", "day")

    private val giftTypeAdapter: JsonAdapter<GiftType> = moshi.adapter(GiftType::class.java, emptySet(), "type")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "giftSku")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "day")

    /**
     * Caches the reflective constructor, and Volatile makes one thread's lookup visible to other
     * threads, so a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<GiftSkuInfo>? = null

    override fun fromJson(reader: JsonReader): GiftSkuInfo? {
        var type: GiftType? = null
        var giftSku: String? = null   
        // This starts at 0, but the mask decides whether the declared default day is used.
        var day: Int? = 0   
    	reader.beginObject()   
        // All bits start set, with bit 0 for type, bit 1 for giftSku and bit 2 for day, and each
        // bit is cleared once its key is read.
        var mask0 = -1   
        while (reader.hasNext()) {   
        	when (reader.selectName(options)) {   
                0 -> {   
                    type = giftTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                    mask0 = mask0 and 1.inv()
                }   
                1 -> {   
                    giftSku = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("giftSku", "giftSku", reader)
                    mask0 = mask0 and 0x2.inv()
                }   
                2 -> {   
                    day = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("day", "day", reader)
                    mask0 = mask0 and 0x4.inv()
                }   
                -1 -> {   
                    // Unknown name, skip it.   
                    reader.skipName()   
                    reader.skipValue()   
                }
            }   
      
        }   
        reader.endObject()   
        // 0xfffffff8 means the three low bits are cleared, so every field was read and the !!
        // assertions hold; JSON with only type and day leaves mask0 = 0xfffffffa and takes the
        // constructor branch.
        return if (mask0 == 0xfffffff8.toInt()) {   
            GiftSkuInfo(   
                type = type!!,   
                giftSku = giftSku!!,   
                day = day!!
            )
        } else {   
            // Its parameters mirror the primary constructor plus an Int mask and the defaults
            // marker, and the marker argument is passed as null below.
            val localConstructor: Constructor<GiftSkuInfo> = this.constructorRef ?: GiftSkuInfo::class.java.getDeclaredConstructor(GiftType::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(   
            type,   
            giftSku,   
            day,   
            mask0,   
            null   
            )   
        }   
    }
    
    override fun toJson(writer: JsonWriter, value: GiftSkuInfo?) {
    	if (value == null) {   
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")   
        }   
        writer.beginObject()   
        writer.name("type")   
        giftTypeAdapter.toJson(writer, value.type)
        writer.name("giftSku")   
        stringAdapter.toJson(writer, value.giftSku)
        writer.name("day")   
        intAdapter.toJson(writer, value.day)
        writer.endObject()   
    }
    
    override fun toString(): String = buildString(33) {   
        append("GeneratedJsonAdapter(").append("GiftSkuInfo").append(')')   
    }

}
