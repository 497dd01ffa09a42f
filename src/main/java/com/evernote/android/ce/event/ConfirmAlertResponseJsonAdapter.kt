package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConfirmAlertResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ConfirmAlertResponse>() {

  /**
   * The order of names sets the indices selectName returns: 0 is correlationId, 1 is result.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")

  private val confirmAlertResultAdapter: JsonAdapter<ConfirmAlertResult> = moshi.adapter(ConfirmAlertResult::class.java, emptySet(), "result")

  override fun toString(): String = buildString(42) {
    append("GeneratedJsonAdapter(")
        .append("ConfirmAlertResponse")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): ConfirmAlertResponse {
    var correlationId: String? = null
    var result: ConfirmAlertResult? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
            "correlationId", reader)
        1 -> result = confirmAlertResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
            "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConfirmAlertResponse(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfirmAlertResponse?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("result")
    confirmAlertResultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
