/*
 * Prize kinds with no stored code, so only the name and ordinal identify each kind.
 */
package com.evernote.android.multishotcamera.magic.promo

enum class PrizeType {

    GIFT,           //实物

    PROMOCODE       //优惠码
}
