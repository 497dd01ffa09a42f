package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ActionNotificationRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ActionNotificationRequest>() {

  /**
   * The order of names sets the indices selectName returns: 0 is correlationId, 1 is type, 2 is
   * messageText, 3 is actionText, 4 is timeout.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "type",
      "messageText", "actionText", "timeout")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "actionText")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "timeoutInSeconds")

  override fun toString(): String = buildString(47) {
    append("GeneratedJsonAdapter(")
        .append("ActionNotificationRequest")
        .append(')')
  }

  override fun fromJson(reader: JsonReader): ActionNotificationRequest {
    var correlationId: String? = null
    var type: String? = null
    var messageText: String? = null
    var actionText: String? = null
    var timeoutInSeconds: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "correlationId", "correlationId", reader)
        1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        2 -> messageText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "messageText", "messageText", reader)
        3 -> actionText = nullableStringAdapter.fromJson(reader)
        4 -> timeoutInSeconds = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "timeoutInSeconds", "timeout", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // actionText and timeout may be left out; they then take the class's defaults.
    return ActionNotificationRequest(
        correlationId = correlationId ?: throw Util.missingProperty("correlationId",
            "correlationId", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        messageText = messageText ?: throw Util.missingProperty("messageText", "messageText",
            reader),
        actionText = actionText,
        timeoutInSeconds = timeoutInSeconds ?: -1f
    )
  }

  override fun toJson(writer: JsonWriter, value_: ActionNotificationRequest?) {
    // Null values are rejected; callers wanting null output wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("messageText")
    stringAdapter.toJson(writer, value_.messageText)
    writer.name("actionText")
    nullableStringAdapter.toJson(writer, value_.actionText)
    writer.name("timeout")
    floatAdapter.toJson(writer, value_.timeoutInSeconds)
    writer.endObject()
  }
}
