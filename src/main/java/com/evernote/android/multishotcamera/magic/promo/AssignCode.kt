/*
 * Names two numeric result codes for assigning a redemption code.
 */
package com.evernote.android.multishotcamera.magic.promo

enum class AssignCode(val code: Int) {
    SUCCESS(200),
    ASSIGN_CONDITIONS_NOT_MET(8)
}
