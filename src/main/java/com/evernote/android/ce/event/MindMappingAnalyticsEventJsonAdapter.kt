package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MindMappingAnalyticsEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MindMappingAnalyticsEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is category, 1 is action, 2 is label.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category", "action", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "category")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(")
        .append("MindMappingAnalyticsEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): MindMappingAnalyticsEvent {
    var category: String? = null
    var action: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
            "category", reader)
        1 -> action = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("action",
            "action", reader)
        2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
            "label", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return MindMappingAnalyticsEvent(
        category = category ?: throw Util.missingProperty("category", "category", reader),
        action = action ?: throw Util.missingProperty("action", "action", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: MindMappingAnalyticsEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
