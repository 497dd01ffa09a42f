/*
 * Chooses a promo code to offer a signed-in free user, at most twice, and reads a localized
 * winback discount label from remote config. The offer state lives in the active account's
 * promoShowCount and promoShowTime, which getRecurringPromoCode both reads and advances. Each
 * offer returns a fixed recurring code when ScannerSkuManager reports no free trial or discount,
 * and a TEST_B code otherwise.
 */
package promo

import com.evernote.util.DateUtil2
import com.evernote.util.LocaleUtil
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scannable.indicator.ScannerSkuManager
import config.ConfigManager
import org.json.JSONObject
import scanner.user.ScannerUserManager

object ScannerPromoHelper {

    private fun isFreeUser(): Boolean {
        val user = ScannerUserManager.getInstance().getScannerUser()
        // A null user gives a null level, which never equals the FREE level; npd must also be
        // non-empty.
        return user?.level == ScannerUserLevel.FREE.level && user.npd.isNotEmpty()
    }

    fun getRecurringPromoCode(): String? {
        if (!ServiceLocator.accountManager().hasActiveAccount()
                || !isFreeUser()) {
            return null
        }

        val account = ServiceLocator.accountManager().activeOrDefault
        val expireTimes = account.syncHelper.promoShowCount.getValue()
        // First offer: the show time is stamped so that the second offer can wait on it.
        if (expireTimes <= 0) {
            account.syncHelper.promoShowCount.setValue(1)
            account.syncHelper.promoShowTime.markNow()
            return if (!ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) {
                "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202"
            } else {
                PromoVariant.TEST_B.firstPromoCode
            }
        }

        val secondPromoExpired = account.syncHelper.promoShowTime.exists()
                && account.syncHelper.promoShowTime.isOlderThan(DateUtil2.daysToMillis(2))

        // The second offer needs a show time more than two days old; setting count 2 and clearing
        // the time makes later calls return null.
        if (expireTimes <= 1 && secondPromoExpired) {
            account.syncHelper.promoShowCount.setValue(2)
            account.syncHelper.promoShowTime.clear()
            return if (!ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) {
                "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202"
            } else {
                PromoVariant.TEST_B.secondPromoCode
            }
        }

        return null
    }

    fun getWinbackDiscountLabel(offerCode: String): String? {
        var label: String? = null
        try {
            // The value is a JSON object keyed by offer code, each entry holding cn and en
            // strings; a missing entry gives null, and a missing field gives an empty string.
            val discountInfoJson = ConfigManager.getInstance().getValue("winback_expired_discount_icon", "")
            if (discountInfoJson.isNullOrEmpty()) {
                return null
            }
            val discountInfoJsonObject = JSONObject(discountInfoJson).optJSONObject(offerCode)
            label =  if (LocaleUtil.isChinese()) {
                discountInfoJsonObject?.optString("cn")
            } else {
                discountInfoJsonObject?.optString("en")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        return label
    }
}
