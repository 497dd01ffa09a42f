/*
 * Pairs each outcome of an apply request with its integer response code; nothing here parses a
 * code back into a constant.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

enum class AiApplyRespStatus(val code: Int) {
  NONE(0),
  SUCCESS(200),
  INVALID_PARAM(400),
  INVALID_TOKEN(403),
  SYSTEM_INTERNAL_ERROR(500),
  ALREADY_REGISTERED(4001),
  REGISTRATION_EXPIRED(4002)
}
