/*
 * Enumerates apply states by integer code, and parse turns a raw code into its matching constant.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

/**
 * status enum definition
 * 10: Authorized
 * 20: Denied
 * 50: Expired
 *
 */
enum class AiApplyStatus(val code: Int) {
  INIT(0),
  APPROVED(10),
  DENIED(20),
  EXPIRED(50),
  NOT_EXIST(99);

  companion object {
    fun parse(status: Int): AiApplyStatus {
      for (s in values()) {
        if (s.code == status) {
          return s
        }
      }
      // Any code with no matching constant, such as 30, falls back to NOT_EXIST instead of
      // throwing.
      return NOT_EXIST
    }

  }
}
