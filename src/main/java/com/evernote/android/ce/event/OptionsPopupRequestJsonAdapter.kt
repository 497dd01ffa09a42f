package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OptionsPopupRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionsPopupRequest>() {

  /**
   * The order of names sets the indices selectName returns: 0 is correlationId, 1 is bodyText, 2 is options, 3 is cancelText, 4 is originationArea.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "bodyText", "options", "cancelText", "originationArea")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "correlationId")

  private val arrayOfOptionsPopupOptionAdapter: JsonAdapter<Array<OptionsPopupOption>> = moshi.adapter(Types.arrayOf(OptionsPopupOption::class.java), emptySet(), "options")

  private val dimensionsRectangleAdapter: JsonAdapter<DimensionsRectangle> = moshi.adapter(DimensionsRectangle::class.java, emptySet(), "originationArea")

  override fun toString(): String = buildString(41) {
    append("GeneratedJsonAdapter(")
        .append("OptionsPopupRequest")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): OptionsPopupRequest {
    var correlationId: String? = null
    var bodyText: String? = null
    var options: Array<OptionsPopupOption>? = null
    var cancelText: String? = null
    var originationArea: DimensionsRectangle? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
            "correlationId", reader)
        1 -> bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText",
            "bodyText", reader)
        2 -> options = arrayOfOptionsPopupOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options",
            "options", reader)
        3 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText",
            "cancelText", reader)
        4 -> originationArea = dimensionsRectangleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originationArea",
            "originationArea", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return OptionsPopupRequest(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
        bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
        options = options ?: throw Util.missingProperty("options", "options", reader),
        cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        originationArea = originationArea ?: throw Util.missingProperty("originationArea", "originationArea", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OptionsPopupRequest?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("bodyText")
    stringAdapter.toJson(writer, value_.bodyText)
    writer.name("options")
    arrayOfOptionsPopupOptionAdapter.toJson(writer, value_.options)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value_.cancelText)
    writer.name("originationArea")
    dimensionsRectangleAdapter.toJson(writer, value_.originationArea)
    writer.endObject()
  }
}
