/*
 * Request fields that fix the service type and Android client type, stored as decimal strings
 * ("0", "1").
 */
package com.evernote.android.multishotcamera.magic.promo

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class PromoRequest: Serializable {

    val serviceType = "${NewUserPromoService.SERVICE_TYPE}"

    var clientType = "${NewUserPromoService.CLIENT_TYPE_ANDROID}"

}
