/*
 * Converts FormDialogElementRadioInput to and from a JSON object with the keys type, id, label and
 * options. fromJson matches each key to a slot, rejects explicit nulls, and then checks that the
 * required keys were present. If type was supplied it calls the normal constructor. Otherwise it
 * calls the Kotlin defaults constructor, found once by reflection and cached, which fills in the
 * default type. toJson writes all four fields back out in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormDialogElementRadioInputJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementRadioInput>() {
  /**
   * selectName returns a key's index in this list (0 to 3), or -1 for any other key; the when
   * branches below depend on this order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label", "options")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val arrayOfOptionAdapter: JsonAdapter<Array<FormDialogElementRadioInput.Option>> =
      moshi.adapter(Types.arrayOf(FormDialogElementRadioInput.Option::class.java), emptySet(),
      "options")

  /**
   * This field is filled on the first call to the defaults constructor and reused after that; if
   * two threads race, both find the same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<FormDialogElementRadioInput>? = null

  /**
   * The capacity 49 is the exact length: 21 characters for the prefix, 27 for the class name and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("FormDialogElementRadioInput").append(')') }

  public override fun fromJson(reader: JsonReader): FormDialogElementRadioInput {
    var type: String? = null
    var id: String? = null
    var label: String? = null
    var options_: Array<FormDialogElementRadioInput.Option>? = null
    // Each set bit marks a defaulted parameter that is still missing; only bit 0, for type, is
    // used, and the starting value -1 has every bit set.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // type
          type = this.stringAdapter.fromJson(reader)
          // An explicit JSON null is rejected here, while an absent key is caught only after the
          // loop; a repeated key keeps its last value.
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          // id
          id = this.stringAdapter.fromJson(reader)
          if (id == null) {
            throw Util.unexpectedNull("id", "id", reader)
          }
        }
        2 -> {
          // label
          label = this.stringAdapter.fromJson(reader)
          if (label == null) {
            throw Util.unexpectedNull("label", "label", reader)
          }
        }
        3 -> {
          // options
          options_ = this.arrayOfOptionAdapter.fromJson(reader)
          if (options_ == null) {
            throw Util.unexpectedNull("options_", "options", reader)
          }
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, when type is present, mask0 is -2 (0xfffffffe) and the normal constructor runs;
    // when it is absent, mask0 stays -1, type is null, and the defaults constructor uses
    // "radioInput" because bit 0 is set.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FormDialogElementRadioInput(
          type = type as String,
          id = id ?: throw Util.missingProperty("id", "id", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          options = options_ ?: throw Util.missingProperty("options_", "options", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FormDialogElementRadioInput> =
          this.constructorRef ?: FormDialogElementRadioInput::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java,
          Array<FormDialogElementRadioInput.Option>::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the parameter list looked up above; the trailing null fills the
      // marker parameter.
      return localConstructor.newInstance(
          type,
          id ?: throw Util.missingProperty("id", "id", reader),
          label ?: throw Util.missingProperty("label", "label", reader),
          options_ ?: throw Util.missingProperty("options_", "options", reader),
          mask0,
          null
      )
    }
  }

  /**
   * Because type is always written, fromJson on this output takes the direct constructor path.
   */
  public override fun toJson(writer: JsonWriter, value_: FormDialogElementRadioInput?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    this.stringAdapter.toJson(writer, value_.type)
    writer.name("id")
    this.stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    this.stringAdapter.toJson(writer, value_.label)
    writer.name("options")
    this.arrayOfOptionAdapter.toJson(writer, value_.options)
    writer.endObject()
  }
}
