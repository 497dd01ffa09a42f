/*
 * Lists parse outcomes by integer code, and parse maps a raw code to its constant.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

enum class AiParseRespStatus(val code: Int) {
  UNKNOWN(-3),
  NETWORK_UNREACHABLE(-2),
  SUMMARY_EMPTY(-1),
  SUCCESS(8200),
  INTERNAL_SERVER_ERROR(8500),
  BAD_REQUEST(8400),
  FORBIDDEN(8403),
  AUDIT_FAILED(6403),
  EXCEED_REQUEST_LIMIT(1004),
  EXCEED_HIGH_RISK_REQUEST_LIMIT(1005),
  PAGE_LIMIT_EXCEEDED(1006),
  CHARACTER_LIMIT_EXCEEDED(1007),
  FILE_PROCESS_ERROR(1100),
  FILE_NOT_FOUND(1101),
  ;

  companion object {
    fun parse(status: Int): AiParseRespStatus {
      for (s in values()) {
        if (s.code == status) {
          return s
        }
      }
      // A code with no constant, such as 9999, maps to UNKNOWN, so parse never returns null.
      return UNKNOWN
    }
  }
}
