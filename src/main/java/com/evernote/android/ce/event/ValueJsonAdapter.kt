/*
 * Converts Value to and from a JSON object holding one "guid" string. Keys other than "guid" are
 * skipped. A null guid fails as soon as it is read, and a missing guid fails after the object
 * closes. Writing emits the single "guid" key.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class ValueJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Value>() {
  private val options: JsonReader.Options = JsonReader.Options.of("guid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "guid")

  override fun toString(): String {
    return buildString(27) {
        this.append("GeneratedJsonAdapter(").append("Value").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): Value {
    reader.beginObject()
    var guid: String? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A repeated "guid" key overwrites the earlier one, so the last value wins.
        0 -> guid = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("guid", "guid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An empty object {} reaches here with guid still null and throws missingProperty.
    return Value(
        guid = guid ?: throw com.squareup.moshi.internal.Util.missingProperty("guid", "guid", reader)
    )
  }

  /**
   * Null input throws; wrap the adapter with nullSafe() to write null.
   */
  override fun toJson(writer: JsonWriter, value_: Value?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("guid")
    stringAdapter.toJson(writer, value_.guid)
    writer.endObject()
  }
}
