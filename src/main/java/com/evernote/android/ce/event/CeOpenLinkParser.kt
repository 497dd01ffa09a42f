package com.evernote.android.ce.event

import com.squareup.moshi.Moshi

/**
 * Reads the data of an openLink notification into a [CeOpenLink].
 */
class CeOpenLinkParser(
    moshi: Moshi
) {

  private val adapter = CeOpenLinkJsonAdapter(moshi)

  // Malformed JSON, or data without a module or version, throws as the generated adapter does.
  fun parse(data: String): CeOpenLink? {
    return adapter.fromJson(data)
  }
}
