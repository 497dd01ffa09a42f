/*
 * Pairs each named error case with a fixed integer, exposed through the code property.
 */
package com.obnevio.selroria.bean

enum class PaywallModalError(val code: Int) {
    PERMISSION_DENIED(18004),
    USER_IN_FREE_TRIAL(18033),
    ID_PHOTO_COUNT_LIMIT(18034),
    ID_PHOTO_EXISTED_ERROR(18038),
    USER_HAS_NO_SUBSCRIPTION(18039),
    ID_PHOTO_SAVE_ERROR(18040),
}
