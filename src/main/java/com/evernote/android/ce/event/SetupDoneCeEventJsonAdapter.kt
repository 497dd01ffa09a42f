package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetupDoneCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SetupDoneCeEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is module, 1 is version.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("module", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "module")

  override fun toString(): String = buildString(38) {
    append("GeneratedJsonAdapter(")
        .append("SetupDoneCeEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): SetupDoneCeEvent {
    var module: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> module = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("module",
            "module", reader)
        1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return SetupDoneCeEvent(
        module = module ?: throw Util.missingProperty("module", "module", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SetupDoneCeEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("module")
    stringAdapter.toJson(writer, value_.module)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
