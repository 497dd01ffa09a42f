package com.evernote.android.ce.event

import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDialogResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormDialogResponse>() {

  /**
   * The order of names sets the indices selectName returns: 0 is correlationId, 1 is result, 2 is values.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result", "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")

  private val formSubmitResultAdapter: JsonAdapter<FormSubmitResult> = moshi.adapter(FormSubmitResult::class.java, emptySet(), "result")

  private val nullableMapOfStringElementAdapter: JsonAdapter<Map<String, Element>?> = moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java, Element::class.java), emptySet(), "values")

  override fun toString(): String = buildString(40) {
    append("GeneratedJsonAdapter(")
        .append("FormDialogResponse")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): FormDialogResponse {
    var correlationId: String? = null
    var result: FormSubmitResult? = null
    var values: Map<String, Element>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
            "correlationId", reader)
        1 -> result = formSubmitResultAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result",
            "result", reader)
        2 -> values = nullableMapOfStringElementAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return FormDialogResponse(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
        result = result ?: throw Util.missingProperty("result", "result", reader),
        values = values
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormDialogResponse?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("result")
    formSubmitResultAdapter.toJson(writer, value_.result)
    writer.name("values")
    nullableMapOfStringElementAdapter.toJson(writer, value_.values)
    writer.endObject()
  }
}
