/*
 * Reads and writes GetAssignTaskConfigResponse as a JSON object with one data key. The nested
 * object is handed to the adapter Moshi supplies for GetAssignTaskConfigData. fromJson skips
 * unknown keys and throws if data is null or absent. toJson throws on a null value.
 */
package com.obnevio.scanner.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetAssignTaskConfigResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<GetAssignTaskConfigResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("data")

  private val getAssignTaskConfigDataAdapter:
          JsonAdapter<GetAssignTaskConfigData> =
      moshi.adapter(GetAssignTaskConfigData::class.java, emptySet(), "data")

  override fun fromJson(reader: JsonReader): GetAssignTaskConfigResponse {
    // Named data_ to avoid a clash with the data property; error messages report data_ as the
    // property and data as the JSON name.
    var data_: GetAssignTaskConfigData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated data key overwrites the earlier value; an explicit null throws instead of
          // being kept.
          data_ = getAssignTaskConfigDataAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("data_", "data", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Fails with missingProperty when no data key was present in the object.
    return GetAssignTaskConfigResponse(
        data = data_ ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetAssignTaskConfigResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("data")
    getAssignTaskConfigDataAdapter.toJson(writer, value_.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("GetAssignTaskConfigResponse").append(')') }
}
