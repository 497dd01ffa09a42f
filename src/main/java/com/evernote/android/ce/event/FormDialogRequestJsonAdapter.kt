/*
 * Converts FormDialogRequest to and from a JSON object through Moshi. The Boolean, String and
 * element-array adapters are fetched once from the Moshi instance when the adapter is built.
 * fromJson accepts keys in any order, matches each one against options by index and keeps its
 * value in a nullable local. It builds the request only after the object ends, so a missing key
 * fails only once the whole object has been read. toJson writes all eight keys in a fixed order
 * through the same delegate adapters.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDialogRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogRequest>() {
  /**
   * Each name's position in this list is the index that selectName returns and that the when cases
   * below use, so reordering one means changing the other.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText",
      "titleIcon", "formElements", "submitText", "cancelText", "correlationId", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "isModal")

  /**
   * A single String adapter serves all six string properties.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "titleText")

  private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
      moshi.adapter(Types.arrayOf(FormDialogElement::class.java), emptySet(), "formElements")

  @Suppress("DEPRECATION")
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("FormDialogRequest").append(')')
  }

  override fun fromJson(reader: JsonReader): FormDialogRequest {
    var isModal: Boolean? = null
    var titleText: String? = null
    var titleIcon: String? = null
    var formElements: Array<FormDialogElement>? = null
    var submitText: String? = null
    var cancelText: String? = null
    var correlationId: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the matching index in options, or -1 for a name that is not listed.
      when (reader.selectName(options)) {
      -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        // Skipping both the name and its value lets JSON with extra keys still parse.
        reader.skipValue()
      }
      // An explicit JSON null throws at once rather than counting as absent; for example,
      // {"isModal": null} fails here. A key that appears twice simply overwrites its earlier
      // value.
      0 -> isModal = booleanAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("isModal", "isModal", reader)
      1 -> titleText = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("titleText", "titleText", reader)
      2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("titleIcon", "titleIcon", reader)
      3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("formElements", "formElements", reader)
      4 -> submitText = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("submitText", "submitText", reader)
      5 -> cancelText = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("cancelText", "cancelText", reader)
      6 -> correlationId = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("correlationId", "correlationId", reader)
      7 -> version = stringAdapter.fromJson(reader) ?: throw
          Util.unexpectedNull("version", "version", reader)
      }
    }
    reader.endObject()
    // Any property never seen leaves its local null and throws missingProperty; for example, an
    // object with no "version" key fails at that argument.
    return FormDialogRequest(
        isModal = isModal ?: throw Util.missingProperty("isModal", "isModal", reader),
        titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        titleIcon = titleIcon ?: throw Util.missingProperty("titleIcon", "titleIcon", reader),
        formElements = formElements ?: throw Util.missingProperty("formElements", "formElements",
          reader),
        submitText = submitText ?: throw Util.missingProperty("submitText", "submitText", reader),
        cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId",
          reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormDialogRequest?) {
    // A null root value is rejected; callers that need to write null must use the nullSafe
    // wrapper.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isModal")
    booleanAdapter.toJson(writer, value_.isModal)
    writer.name("titleText")
    stringAdapter.toJson(writer, value_.titleText)
    writer.name("titleIcon")
    stringAdapter.toJson(writer, value_.titleIcon)
    writer.name("formElements")
    arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
    writer.name("submitText")
    stringAdapter.toJson(writer, value_.submitText)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value_.cancelText)
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
