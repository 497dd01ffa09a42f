/*
 * Converts FormDialogElementWarningText to and from a JSON object with the keys type and content,
 * reading and writing both through one String adapter. fromJson walks the object's names and
 * records in a bit mask whether type was seen. It then calls the public constructor or, when type
 * is absent, the synthetic default-arguments constructor that is found by reflection and cached in
 * constructorRef. toJson writes both keys in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementWarningTextJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementWarningText>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "type")

  /**
   * Volatile so that a constructor looked up on one thread is seen by the others; if two threads
   * race, the lookup simply runs twice.
   */
  @Volatile
  private var constructorRef: Constructor<FormDialogElementWarningText>? = null

  public override fun toString(): String {
    return buildString(50) {
        append("GeneratedJsonAdapter(").append("FormDialogElementWarningText").append(')')
      }
  }

  public override fun fromJson(reader: JsonReader): FormDialogElementWarningText {
    var type: String? = null
    var content: String? = null
    // Bit set for every defaulted property that was not read
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // Clearing bit 0 marks type, the first constructor parameter, as read. Starting from -1,
          // with all bits set, mask0 becomes 1.inv(), which is -2.
          mask0 = mask0 and 1.inv()
        }
        1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The mask equals -2 only when type was read, so the direct constructor can be used; content
    // is still checked for absence.
    if (mask0 == 1.inv()) {
      return FormDialogElementWarningText(
          type = type as String,
          content = content ?: throw Util.missingProperty("content", "content", reader)
      )
    }
    // Missing defaulted properties are filled in by the synthetic default-arguments constructor
    val localConstructor: Constructor<FormDialogElementWarningText> = this.constructorRef
        ?: FormDialogElementWarningText::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // Bit 0 still set tells the synthetic constructor to use the default for the null type. The
    // trailing null fills the marker parameter.
    return localConstructor.newInstance(
        type,
        content ?: throw Util.missingProperty("content", "content", reader),
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: FormDialogElementWarningText?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("content")
    stringAdapter.toJson(writer, value.content)
    writer.endObject()
  }
}
