/*
 * Converts ActionDeniedCeEvent to and from a JSON object with the fields readOnly and version.
 * Each value is handed to a Boolean or String adapter obtained from Moshi. fromJson collects both
 * fields into nullable locals, skips unknown names, and builds the event only after the object is
 * closed.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionDeniedCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActionDeniedCeEvent>() {

  /**
   * selectName returns each name's index here, so readOnly is 0 and version is 1, which must match
   * the when branches in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("readOnly", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "readOnly")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(")
        .append("ActionDeniedCeEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): ActionDeniedCeEvent {
    var readOnly: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A known field that holds JSON null throws unexpectedNull at once, and a repeated field
      // keeps its last value.
      when (reader.selectName(options)) {
        0 -> readOnly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readOnly",
            "readOnly", reader)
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
    // A missing field can only be detected here, after the whole object has been read, and it
    // throws missingProperty.
    return ActionDeniedCeEvent(
        readOnly = readOnly ?: throw Util.missingProperty("readOnly", "readOnly", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ActionDeniedCeEvent?) {
    // Null is rejected rather than written as JSON null, and nullSafe handles null before this
    // method is reached.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("readOnly")
    booleanAdapter.toJson(writer, value_.readOnly)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
