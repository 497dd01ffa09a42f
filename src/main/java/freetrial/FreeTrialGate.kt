/*
 * Decides whether an offer gets an Alipay free trial. It requires trial days plus either a DEFAULT
 * A/B group or a remote per-offer flag.
 */
package freetrial

import com.evernote.android.multishotcamera.convert.ConvertConstant
import app.logging.LogForest
import config.ConfigManager
import org.json.JSONObject

object FreeTrialGate {
    fun isFreeTrialEligible(offerCode:String?, freeTrail: Boolean, freeTrailDay: Int): Boolean {
        return hasFreeTrialDays(freeTrail, freeTrailDay) && isAlipayFreeTrial(offerCode)
    }

    fun hasFreeTrialDays(freeTrail: Boolean, freeTrailDay: Int) : Boolean {
        return freeTrail && freeTrailDay > 0
    }

    fun isAlipayFreeTrial(offerCode: String?): Boolean {
        if (offerCode.isNullOrEmpty()) return false

        // Supported A/B offers ignore the remote flag: DEFAULT means eligible and GROUP_B means
        // not.
        if (AbTestManager.isSupportedOffer(offerCode)) {
            return AbTestManager.isDefaultGroup(offerCode)
        }

        val result = kotlin.runCatching {
            val config = ConfigManager.getInstance().getValue("scanner_alipay_free_trail", "")
            // runCatching is inline, so this return false leaves isAlipayFreeTrial directly when
            // the offer has no entry.
            val result = JSONObject(config).optJSONObject(ConvertConstant.getRealOfferCode(offerCode))
                ?: return false
            result.optBoolean("alipayFreeTrail")
        }
        result.exceptionOrNull()?.let {
            val forest = LogForest
            if (forest.isLoggable(6, null)) {
                forest.log(6, null, null, "fetch alipay free trail data error: ${it.message}")
            }
        }
        // Parse failures are logged above and end up false, as does a missing alipayFreeTrail key.
        return result.getOrNull() ?: false
    }



}
