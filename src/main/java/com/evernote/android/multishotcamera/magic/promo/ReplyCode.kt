/*
 * Maps each server reply outcome to its numeric code; success is 200, and the others are 0 to 3.
 */
package com.evernote.android.multishotcamera.magic.promo

enum class ReplyCode(val code: Int) {
    UNKNOWN(0),   //未知

    PERMISSION_DENIED(1),

    USER_INVITED(2), //玩家已经被邀请

    INVALID_INVITATION_CODE(3),  //邀请码错误

    SUCCESS(200) //成功

}
