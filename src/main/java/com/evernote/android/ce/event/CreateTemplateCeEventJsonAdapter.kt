package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateTemplateCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<CreateTemplateCeEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is title, 1 is isBusinessNote.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "isBusinessNote")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isBusinessNote")

  override fun toString(): String = buildString(43) {
    append("GeneratedJsonAdapter(")
        .append("CreateTemplateCeEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): CreateTemplateCeEvent {
    var title: String? = null
    var isBusinessNote: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> isBusinessNote = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isBusinessNote",
            "isBusinessNote", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CreateTemplateCeEvent(
        title = title,
        isBusinessNote = isBusinessNote ?: throw Util.missingProperty("isBusinessNote", "isBusinessNote", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateTemplateCeEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("isBusinessNote")
    booleanAdapter.toJson(writer, value_.isBusinessNote)
    writer.endObject()
  }
}
