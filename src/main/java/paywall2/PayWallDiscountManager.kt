/*
 * Reads paywall discount texts and promotion codes from JSON config values, but only for the
 * active account and only when isPaidUser passes. Every miss yields an empty string.
 */
package paywall2

import android.text.TextUtils
import account2.ServiceLevel
import com.evernote.util.LocaleUtil
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import config.ConfigManager

object PayWallDiscountManager {
    /**
     * True only when the account is eligible for promotion, is not flagged ineligible, and has a
     * level that is neither PRO nor BUSINESS.
     */
    private fun isPaidUser(): Boolean {
        val account = ServiceLocator.accountManager().activeOrDefault
        return (account.accountInfo.isEligibleForPromotion()) && !(account.accountInfo.isIneligibleForPromotion()) &&
            ((account.level != ServiceLevel.PRO) && (account.level != ServiceLevel.BUSINESS))
    }
    /**
     * Looks up the config value stored under key, parses it as a PayWallDiscountBean and returns
     * its Chinese or English text according to LocaleUtil.isChinese. A blank key, an empty value,
     * a JSON parse exception or missing text all end in an empty string.
     */
    fun getPayWallText(key: String): String {
        if (isPaidUser()) {
            val bean = if (!TextUtils.isEmpty(key)) {
                val data = ConfigManager.getInstance().getValue(key, "") as String
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson().fromJson(data, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }

            } else {
                null
            }
            bean?.text?.let { text ->
                return if (LocaleUtil.isChinese()) text.cn else text.en
            }
        }
        return ""
    }

    fun getPromotionCode(key: String): String {
        if (TextUtils.isEmpty(key)) return ""
        if (isPaidUser()) {
            val bean =  if (!TextUtils.isEmpty(key)) {
                val data = ConfigManager.getInstance().getValue(key, "") as String
                if (!TextUtils.isEmpty(data)) {
                    try {
                        Gson().fromJson(data, PayWallDiscountBean::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }

            } else {
                null
            }
            // The promotion code is returned only when the text for the current locale is
            // non-empty, which matches the check in getPayWallText.
            bean?.text?.let { text ->
                if (!TextUtils.isEmpty(if (LocaleUtil.isChinese()) text.cn else text.en)) {
                    return bean.promotionCode
                }
            }
        }
        return ""
    }

    /**
     * Asks for a refetch of the paywall config namespace, under the same account condition as the
     * other methods.
     */
    fun clearCache() {
        if (isPaidUser()) {
            ConfigManager.getInstance().fetchNamespace("YXFontEnd.android.paywall")
        }
    }
}
