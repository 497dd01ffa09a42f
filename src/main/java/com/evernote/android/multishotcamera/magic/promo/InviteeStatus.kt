/*
 * Pairs each invitee state with the integer code that identifies it.
 */
package com.evernote.android.multishotcamera.magic.promo

enum class InviteeStatus(val code: Int) {
    UN_INVITED(0),  //玩家A未被邀请

    INVITED(1),  //玩家A已经被别人邀请

    INVITABLE(2)
}
