/*
 * Decides, each time a retain prompt could appear, whether to return null, DEFAULT or DISCOUNT.
 * checkDiscount returns null for ADVANCED users. For everyone else it counts calls per local day
 * in a JSON preference, and once three calls have been counted that day it returns null. The count
 * then feeds canShowDiscount. That check rejects excluded offer codes and test group A, then
 * compares the account's age in days, and the daily count, with thresholds from remote config.
 */
package retain

import android.text.format.DateFormat
import android.util.Log
import com.evernote.PrefKeys
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import config.ConfigManager
import app.logging.LogForest
import org.json.JSONObject
import scanner.user.ScannerUserManager

object RetainDiscountChecker {
    /**
     * Offer codes that never get the discount, whatever the test group or counters say.
     */
    private val excludedOfferCodes: Array<String> = arrayOf("pdf_to_word_export", "pdf_to_excel_export", "certi_scan", "ocr_quota_freetrial", "ocr_quota_insufficient")

    /**
     * 是否显示优惠
     */
    private fun canShowDiscount(offerCode: String, currentTimes: Int): Boolean {
        if (excludedOfferCodes.contains(offerCode)) {
            // 除外的配置项
            return false
        }
        if (!RetainDiscountAbTest.shouldShowDiscount()) {
            // 配置未开启
            return false
        }
        // The defaults (day 2, time 1) apply when the config is empty or cannot be parsed. If
        // parsing fails on the second key, the day value already read is kept.
        val configurationStr: String = ConfigManager.getInstance().getValue("scanner_retain_discount_configuration", "")
        var beginShowAlertDay = 2
        var beginShowAlertTime = 1
        if (configurationStr.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(configurationStr)
                // 从注册时间开始满几天后开始展示弹窗
                beginShowAlertDay = jsonObject.getInt("beginShowAlertDay")
                // 首先要满足天数要求，才开始判断天内累计次数要求
                beginShowAlertTime = jsonObject.getInt("beginShowAlertTime")
            } catch (e: Exception) {
                LogForest.log(Log.ERROR, null, e, null)
            }
        }
        // 展示规则：
        // 满足注册时间节点 且 当天内累计满配置触发次数
        val account = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo()
        val registDate: Long = account.getAccountCreatedDate()
        val nowDate: Long = System.currentTimeMillis()
        // The day of registration counts as day 1: 5 hours ago gives 0+1=1, 30 hours ago gives
        // 1+1=2, and 50 hours ago gives 2+1=3.
        val elapsedDays = (nowDate - registDate) / (24 * 3600 * 1000) + 1
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.forceLog(Log.DEBUG, null, null, "canShowRetainDiscount registerDays=$elapsedDays")
        }
        // With the defaults, day 3 or later always shows the discount, day 2 shows it once the
        // count is at least 1, and day 1 never shows it.
        return if (elapsedDays > beginShowAlertDay) {
            // 满几天以后，直接展示
            true
        } else elapsedDays == beginShowAlertDay.toLong() && currentTimes >= beginShowAlertTime
    }

    private fun resolveDiscountType(offerCode: String, currentTimes: Int): RetainDiscountType {
        return if (canShowDiscount(offerCode, currentTimes)) {
            RetainDiscountType.DISCOUNT
        } else {
            RetainDiscountType.DEFAULT
        }
    }

    /**
     * 校验是否展示优惠
     */
    fun checkDiscount(offerCode: String): RetainDiscountType? {
        // Returns before the counter is touched, so ADVANCED users never use up the daily count.
        val user: ScannerUser? = ScannerUserManager.Companion.getInstance().getScannerUser()
        if (user != null && user.level == ScannerUserLevel.ADVANCED.level) {
            // 会员不显示
            return null
        }
        // Holds JSON with retain_day as a local yyyy-MM-dd string and retain_times as the number
        // of calls that day.
        val jsonStr: String = PrefKeys.retainThreeTimesOneDay.getValue()
        if (jsonStr.isEmpty()) {
            val jsonObject = JsonObject()

            // 获取当天日期
            val day: CharSequence = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis())
            jsonObject.addProperty("retain_day", day.toString())
            // 限制3次
            val currentTimes = 1
            jsonObject.addProperty("retain_times", currentTimes)
            PrefKeys.retainThreeTimesOneDay.setValue(jsonObject.toString())
            return resolveDiscountType(offerCode, currentTimes)
        } else {
            val jsonObject = JSONObject(jsonStr)
            val oldDay: String = jsonObject.optString("retain_day")
            val oldTimes: Int = jsonObject.optInt("retain_times")
            val nowDay: CharSequence = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis())
            return if (nowDay == oldDay) {
                // A day's first three calls count 1, 2 and 3. The fourth and any later call that
                // day returns null and leaves the stored JSON unchanged.
                if (oldTimes < 3) {
                    jsonObject.put("retain_times", oldTimes + 1)
                    PrefKeys.retainThreeTimesOneDay.setValue(jsonObject.toString())
                    // The count is saved before the discount check, so calls for excluded codes or
                    // group A still use up the day's three.
                    return resolveDiscountType(offerCode, oldTimes + 1)
                } else {
                    null
                }
            } else {
                // When the stored day differs from today's local date, the count restarts at 1
                // under the new day.
                jsonObject.put("retain_day", nowDay)
                val currentTimes = 1
                jsonObject.put("retain_times", currentTimes)
                PrefKeys.retainThreeTimesOneDay.setValue(jsonObject.toString())
                resolveDiscountType(offerCode, currentTimes)
            }
        }
    }
}
