package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateSummaryCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateSummaryCeEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is summary.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("summary")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "summary")

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(")
        .append("CreateSummaryCeEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): CreateSummaryCeEvent {
    var summary: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> summary = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("summary",
            "summary", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateSummaryCeEvent(
        summary = summary ?: throw Util.missingProperty("summary", "summary", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateSummaryCeEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("summary")
    stringAdapter.toJson(writer, value_.summary)
    writer.endObject()
  }
}
