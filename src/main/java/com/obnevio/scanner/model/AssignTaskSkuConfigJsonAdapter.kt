/*
 * Converts JSON objects to and from AssignTaskSkuConfig through Moshi. fromJson matches each key
 * against options and hands its value to the adapter for that field's type. Along the way it
 * records in a bitmask whether giftSkuInfoList was seen. It then builds the object either with the
 * plain constructor or with a defaults constructor found by reflection and cached in
 * constructorRef. toJson writes the three fields back in a fixed order.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class AssignTaskSkuConfigJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AssignTaskSkuConfig>() {
  /**
   * The order of these names sets the indexes selectName returns, so it must match the 0, 1 and 2
   * branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("productCode",
      "giftSkus", "giftSkuInfoList")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "productCode")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, String::class.java),
      emptySet(), "giftSkus")

  private val listOfGiftSkuInfoAdapter: JsonAdapter<List<GiftSkuInfo>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java, GiftSkuInfo::class.java),
      emptySet(), "giftSkuInfoList")

  /**
   * Volatile so other threads see the cached constructor; if two threads race, both look up the
   * same constructor and either result works.
   */
  @Volatile
  private var constructorRef: Constructor<AssignTaskSkuConfig>? = null

  override fun fromJson(reader: JsonReader): AssignTaskSkuConfig {
    var productCode: String? = null
    var giftSkus: List<String>? = null
    var giftSkuInfoList: List<GiftSkuInfo>? = null
    // All bits start set; a set bit means that parameter still needs its default, and only bit 2
    // (giftSkuInfoList) is ever cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null is rejected here instead of being stored as null.
          productCode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("productCode",
              "productCode", reader)
        }
        1 -> {
          giftSkus = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("giftSkus",
              "giftSkus", reader)
        }
        2 -> {
          giftSkuInfoList = listOfGiftSkuInfoAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("giftSkuInfoList", "giftSkuInfoList", reader)
          // For example, -1 and not 4 gives 0xfffffffb, which is -5, the value the check after the
          // loop looks for.
          mask0 = mask0 and 0x00000004.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals -5 only when giftSkuInfoList was read, so the !! below cannot fail, because
    // the bit is cleared only after a non-null assignment; a missing productCode or giftSkus
    // throws in either branch.
    if (mask0 == 0xfffffffb.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return AssignTaskSkuConfig(
          productCode = productCode ?: throw Util.missingProperty("productCode", "productCode",
              reader),
          giftSkus = giftSkus ?: throw Util.missingProperty("giftSkus", "giftSkus", reader),
          giftSkuInfoList = giftSkuInfoList!!
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<AssignTaskSkuConfig> = this.constructorRef ?:
          (AssignTaskSkuConfig::class.java.getDeclaredConstructor(String::class.java,
          List::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it })
      // The last two arguments are the mask, whose set bit 2 tells the constructor to use the
      // default for giftSkuInfoList (passed as null here), and the marker slot, passed as null.
      return localConstructor.newInstance(
          productCode ?: throw Util.missingProperty("productCode", "productCode", reader),
          giftSkus ?: throw Util.missingProperty("giftSkus", "giftSkus", reader),
          giftSkuInfoList,
          mask0,
          null
      )
    }
  }

  /**
   * Fields are written in a fixed order no matter what order they were read in.
   */
  override fun toJson(writer: JsonWriter, value_: AssignTaskSkuConfig?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("productCode")
    stringAdapter.toJson(writer, value_.productCode)
    writer.name("giftSkus")
    listOfStringAdapter.toJson(writer, value_.giftSkus)
    writer.name("giftSkuInfoList")
    listOfGiftSkuInfoAdapter.toJson(writer, value_.giftSkuInfoList)
    writer.endObject()
  }

  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("AssignTaskSkuConfig").append(')') }
}
