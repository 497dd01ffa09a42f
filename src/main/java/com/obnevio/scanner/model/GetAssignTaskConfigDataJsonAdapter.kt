/*
 * Reads and writes GetAssignTaskConfigData as a JSON object holding one config array. Each element
 * is handed to the AssignTaskSkuConfig adapter that Moshi supplies. fromJson skips unknown keys
 * and throws if config is null or missing. toJson throws on a null value unless the adapter is
 * wrapped with nullSafe.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class GetAssignTaskConfigDataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetAssignTaskConfigData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("config")

  private val listOfAssignTaskSkuConfigAdapter: JsonAdapter<List<AssignTaskSkuConfig>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      AssignTaskSkuConfig::class.java), emptySet(), "config")

  override fun fromJson(reader: JsonReader): GetAssignTaskConfigData {
    var config: List<AssignTaskSkuConfig>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // If config appears twice, the later array replaces the earlier one.
          config = listOfAssignTaskSkuConfigAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("config", "config", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Reaching here with config still null means the key never appeared, which throws
    // missingProperty.
    return GetAssignTaskConfigData(
        config = config ?: throw Util.missingProperty("config", "config", reader)
    )
  }

  /**
   * Always writes exactly one key, config, even when the list is empty.
   */
  override fun toJson(writer: JsonWriter, value_: GetAssignTaskConfigData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("config")
    listOfAssignTaskSkuConfigAdapter.toJson(writer, value_.config)
    writer.endObject()
  }

  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("GetAssignTaskConfigData").append(')') }
}
