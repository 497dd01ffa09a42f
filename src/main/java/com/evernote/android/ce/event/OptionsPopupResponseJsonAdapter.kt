/*
 * Converts OptionsPopupResponse to and from a JSON object with the string fields "correlationId"
 * and "result". While reading, it records in a bitmask whether "result" appeared. If it did, the
 * primary constructor is called directly. If not, a constructor taking both strings, an int mask
 * and a marker is looked up by reflection so the class supplies its own value for "result". That
 * constructor is cached in a volatile field after the first lookup, and writing always emits both
 * fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor

public class OptionsPopupResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OptionsPopupResponse>() {
  /**
   * The order here fixes the selectName indices: 0 for "correlationId", 1 for "result", and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  /**
   * Volatile so a constructor cached by one thread is seen by others; if two threads race, both
   * just repeat the same lookup.
   */
  @Volatile
  private var constructorRef: Constructor<OptionsPopupResponse>? = null

  override fun toString(): String {
    return buildString(42) {
        this.append("GeneratedJsonAdapter(").append("OptionsPopupResponse").append(')')
    }
  }

  override fun fromJson(reader: JsonReader): OptionsPopupResponse {
    reader.beginObject()
    var correlationId: String? = null
    var result: String? = null
    // Every bit starts set, meaning "use the default"; only bit 1, for "result", is ever cleared.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null fails here with unexpectedNull rather than leaving the variable
          // null.
          correlationId =
              stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("correlationId", "correlationId", reader)
        }
        1 -> {
          result = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("result", "result", reader)
          // Marks the defaulted "result" parameter as present
          mask0 = mask0 and (1 shl 1).inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -1 with bit 1 cleared is ...11111101, which is -3; so {"correlationId":"a","result":"b"}
    // takes this branch and {"correlationId":"a"} does not.
    if (mask0 == -3) {
      // Every defaulted parameter was read, so the primary constructor is used
      return OptionsPopupResponse(
          correlationId = correlationId ?: throw com.squareup.moshi.internal.Util.missingProperty("correlationId", "correlationId", reader),
          result = result as String
      )
    }
    // Missing parameters get their defaults from the synthetic defaults constructor
    val localConstructor: Constructor<OptionsPopupResponse> = this.constructorRef
        ?: OptionsPopupResponse::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.javaPrimitiveType, com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // mask0 is still -1 here and result is null, so the constructor fills in result's default; the
    // trailing null fills the marker slot, and a missing correlationId still fails.
    return localConstructor.newInstance(
        correlationId ?: throw com.squareup.moshi.internal.Util.missingProperty("correlationId", "correlationId", reader),
        result,
        mask0,
        null
    )
  }

  /**
   * Both fields are written unconditionally, so the output always contains "result" even when it
   * came from the default.
   */
  override fun toJson(writer: JsonWriter, value_: OptionsPopupResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("result")
    stringAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
