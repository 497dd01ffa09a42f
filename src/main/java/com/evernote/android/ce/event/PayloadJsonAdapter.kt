/*
 * Converts Payload to and from a JSON object with "execCommand" (a string) and "value" (a nested
 * object). The nested object is handled by the Value adapter obtained from Moshi. Unknown keys are
 * skipped. A JSON null fails as soon as it is read, and a key that never appears fails after the
 * object closes. Writing emits both keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

public class PayloadJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Payload>() {
  private val options: JsonReader.Options = JsonReader.Options.of("execCommand", "value")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "execCommand")

  private val valueAdapter: JsonAdapter<Value> = moshi.adapter(Value::class.java, emptySet(), "value")

  override fun toString(): String {
    return buildString(29) {
        this.append("GeneratedJsonAdapter(").append("Payload").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): Payload {
    reader.beginObject()
    var execCommand: String? = null
    var value_: Value? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          execCommand =
              stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("execCommand", "execCommand", reader)
        }
        1 -> {
          // The error names the property "value__" while naming the JSON key "value", so messages
          // show both spellings.
          value_ = valueAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("value__", "value", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Neither field has a default, so no mask or reflective constructor is needed; both must have
    // been read by this point.
    return Payload(
        execCommand = execCommand ?: throw com.squareup.moshi.internal.Util.missingProperty("execCommand", "execCommand", reader),
        value = value_ ?: throw com.squareup.moshi.internal.Util.missingProperty("value__", "value", reader)
    )
  }

  /**
   * Null input throws; callers must wrap the adapter with nullSafe() to write null.
   */
  override fun toJson(writer: JsonWriter, value_: Payload?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("execCommand")
    stringAdapter.toJson(writer, value_.execCommand)
    writer.name("value")
    valueAdapter.toJson(writer, value_.value)
    writer.endObject()
  }
}
