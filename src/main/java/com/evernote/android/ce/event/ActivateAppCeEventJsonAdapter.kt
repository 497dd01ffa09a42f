package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ActivateAppCeEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActivateAppCeEvent>() {

  /**
   * The order of names sets the indices selectName returns: 0 is app, 1 is version, 2 is payload.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app", "version", "payload")

  private val ceAppAdapter: JsonAdapter<CeApp> = moshi.adapter(CeApp::class.java, emptySet(), "app")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "version")

  private val nullableArrayOfPayloadAdapter: JsonAdapter<Array<Payload>?> = moshi.adapter(Types.arrayOf(Payload::class.java), emptySet(), "payload")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(")
        .append("ActivateAppCeEvent")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): ActivateAppCeEvent {
    var app: CeApp? = null
    var version: String? = null
    var payload: Array<Payload>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> app = ceAppAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app",
            "app", reader)
        1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        2 -> payload = nullableArrayOfPayloadAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ActivateAppCeEvent(
        app = app ?: throw Util.missingProperty("app", "app", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        payload = payload
    )
  }

  override fun toJson(writer: JsonWriter, value_: ActivateAppCeEvent?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app")
    ceAppAdapter.toJson(writer, value_.app)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("payload")
    nullableArrayOfPayloadAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
