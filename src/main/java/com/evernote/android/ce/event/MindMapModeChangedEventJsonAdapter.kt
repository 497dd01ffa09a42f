package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MindMapModeChangedEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MindMapModeChangedEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is mode.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "mode")

  override fun toString(): String = buildString(45) {
    append("GeneratedJsonAdapter(")
        .append("MindMapModeChangedEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): MindMapModeChangedEvent {
    var mode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> mode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mode",
            "mode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MindMapModeChangedEvent(
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MindMapModeChangedEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }
}
