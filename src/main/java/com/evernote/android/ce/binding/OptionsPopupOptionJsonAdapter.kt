/*
 * Converts OptionsPopupOption to and from a JSON object with the keys id, label, icon and type. It
 * uses separate adapters for the required strings, the nullable icon and the enum type. fromJson
 * accepts the keys in any order, skips unknown ones, and tracks in mask0 which of the defaulted
 * properties icon and type were seen. When both are present it calls the constructor directly;
 * otherwise it uses the reflected default-arguments constructor cached in constructorRef. id and
 * label must be present and non-null, or reading throws.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupOptionJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupOption>() {
  /**
   * The indexes returned by selectName follow this key order: 0 for id, 1 for label, 2 for icon
   * and 3 for type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "icon", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "icon")

  private val optionsPopupOptionTypeAdapter: JsonAdapter<OptionsPopupOptionType> =
      moshi.adapter<OptionsPopupOptionType>(OptionsPopupOptionType::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<OptionsPopupOption>? = null

  public override fun toString(): String {
    return buildString(40) {
        append("GeneratedJsonAdapter(").append("OptionsPopupOption").append(')')
      }
  }

  public override fun fromJson(reader: JsonReader): OptionsPopupOption {
    // Bit set for every defaulted property that was not read
    var mask0 = -1
    var id: String? = null
    var label: String? = null
    var icon: String? = null
    var type: OptionsPopupOptionType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
            "label", reader)
        2 -> {
          icon = nullableStringAdapter.fromJson(reader)
          // Bit 2 marks icon, the third constructor parameter, as supplied, even when its JSON
          // value was null.
          mask0 = mask0 and 4.inv()
        }
        3 -> {
          type = optionsPopupOptionTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Bit 3 marks type, the fourth parameter. A JSON null here throws instead of falling
          // back to NORMAL.
          mask0 = mask0 and 8.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For example, with both keys present, mask0 is -1 with bits 2 and 3 cleared, which is -13,
    // and the direct path runs. If only the type key is missing, mask0 is -5 and the reflective
    // path below runs.
    if (mask0 == (4 or 8).inv()) {
      return OptionsPopupOption(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          icon = icon,
          type = type as OptionsPopupOptionType
      )
    }
    // Missing defaulted properties are filled in by the synthetic default-arguments constructor
    val localConstructor: Constructor<OptionsPopupOption> = this.constructorRef
        ?: OptionsPopupOption::class.java.getDeclaredConstructor(String::class.java,
            String::class.java, String::class.java, OptionsPopupOptionType::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
    // The bits still set in mask0 make the synthetic constructor use null for an absent icon and
    // NORMAL for an absent type. The final null fills the marker parameter.
    return localConstructor.newInstance(
        id ?: throw Util.missingProperty("id", "id", reader),
        label ?: throw Util.missingProperty("label", "label", reader),
        icon,
        type,
        mask0,
        null
    )
  }

  public override fun toJson(writer: JsonWriter, value: OptionsPopupOption?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("label")
    stringAdapter.toJson(writer, value.label)
    writer.name("icon")
    // Goes through the nullable adapter, so a null icon is accepted here, unlike id and label.
    nullableStringAdapter.toJson(writer, value.icon)
    writer.name("type")
    optionsPopupOptionTypeAdapter.toJson(writer, value.type)
    writer.endObject()
  }
}
