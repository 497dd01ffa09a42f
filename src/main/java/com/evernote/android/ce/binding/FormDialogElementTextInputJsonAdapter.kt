/*
 * Converts FormDialogElementTextInput to and from a JSON object with the keys type, id, label,
 * isRequired and initialValue. fromJson stores each recognised value, throws on an explicit null,
 * and throws after the loop for any required key that is absent. mask0 records whether the
 * defaulted type was seen and decides which constructor runs. The reflective defaults constructor
 * is looked up once and cached. toJson writes every field, so its output always carries a type.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FormDialogElementTextInputJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormDialogElementTextInput>() {
  /**
   * selectName maps these keys to the indexes 0 to 4 used by the when branches, and unknown keys
   * to -1.
   */
  private val options: JsonReader.Options =
      JsonReader.Options.of("type", "id", "label", "isRequired", "initialValue")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Although this adapter is for the primitive boolean, a JSON null still comes back as null and
   * is rejected in branch 3.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "isRequired")

  @Volatile
  private var constructorRef: Constructor<FormDialogElementTextInput>? = null

  /**
   * The capacity 48 is the exact length: 21 characters for the prefix, 26 for the class name and 1
   * for the closing parenthesis.
   */
  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("FormDialogElementTextInput").append(')') }

  public override fun fromJson(reader: JsonReader): FormDialogElementTextInput {
    var type: String? = null
    var id: String? = null
    var label: String? = null
    var isRequired: Boolean? = null
    var initialValue: String? = null
    // Starts with every bit set; reading type clears bit 0, the only bit checked below.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          // type
          type = this.stringAdapter.fromJson(reader)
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
          // isRequired
          isRequired = this.booleanAdapter.fromJson(reader)
          if (isRequired == null) {
            throw Util.unexpectedNull("isRequired", "isRequired", reader)
          }
        }
        4 -> {
          // initialValue
          initialValue = this.stringAdapter.fromJson(reader)
          if (initialValue == null) {
            throw Util.unexpectedNull("initialValue", "initialValue", reader)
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
    // For example, input with all five keys leaves mask0 at -2 and calls the constructor directly;
    // input without type leaves it at -1, so the defaults constructor receives a null type and
    // uses "textInput".
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FormDialogElementTextInput(
          type = type as String,
          id = id ?: throw Util.missingProperty("id", "id", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          isRequired = isRequired ?: throw Util.missingProperty("isRequired", "isRequired",
              reader),
          initialValue = initialValue ?: throw Util.missingProperty("initialValue",
              "initialValue", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FormDialogElementTextInput> =
          this.constructorRef ?: FormDialogElementTextInput::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java,
          Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The arguments follow the parameter list above: the five properties, then mask0, then null
      // for the marker.
      return localConstructor.newInstance(
          type,
          id ?: throw Util.missingProperty("id", "id", reader),
          label ?: throw Util.missingProperty("label", "label", reader),
          isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
          initialValue ?: throw Util.missingProperty("initialValue", "initialValue", reader),
          mask0,
          null
      )
    }
  }

  /**
   * A null element throws instead of writing JSON null; the keys go out in the same order as the
   * options list.
   */
  public override fun toJson(writer: JsonWriter, value_: FormDialogElementTextInput?) {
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
    writer.name("isRequired")
    this.booleanAdapter.toJson(writer, value_.isRequired)
    writer.name("initialValue")
    this.stringAdapter.toJson(writer, value_.initialValue)
    writer.endObject()
  }
}
