package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElementFactory
import com.squareup.moshi.Moshi

/**
 * Parses incoming events from the CE.
 */
class CeJavascriptEventParser(
    moshi: Moshi
) {

  private val moshi = moshi.newBuilder()
      .add(FormDialogElementFactory())
      .build()

  /**
   * With duplicate message names, the later class in the map wins.
   */
  private val eventTypes = CeEvent.subClasses.associateBy { it.messageId() }

  // Returns the parsed event, or null for an unknown event name.
  fun parse(eventName: String, message: String): CeEvent? {
    // fromJson can still throw on malformed JSON or missing required fields.
    return eventTypes[eventName]?.let { moshi.adapter(it).fromJson(message) }
  }

  fun toMessage(ceEvent: CeEvent): String {
    return moshi.adapter<CeEvent>(ceEvent::class.java).toJson(ceEvent)
  }

  fun toMessage(payloads: Array<Payload>): String {
    return moshi.adapter(Array<Payload>::class.java).toJson(payloads)
  }
}
