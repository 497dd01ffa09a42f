/*
 * Assigns each supported free-trial offer code to an A/B group and remembers it. assignGroup first
 * uses a winner group from remote config, then a group saved in preferences. Only if neither
 * exists does it draw a random group, save it and report it to the tracker. The four offer codes
 * are matched by literal strings in several parallel when-blocks, so adding an offer means
 * updating each of them.
 */
package freetrial

import com.evernote.PrefKeys
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import app.logging.LogForest
import org.json.JSONObject
import java.util.HashMap
import java.util.Random

object AbTestManager {

    /**
     * Unknown offer codes give an empty id, which then flows into the tracker event and the report
     * params.
     */
    private fun getAbTestId(offerCode: String): String {
        return when (offerCode) {
            "ocr_quota_freetrial" -> "20230222_ocr_quota_freetrial_abtest"
            "ocr_quota_insufficient" -> "20230222_ocr_quota_insufficient_freetrial_abtest"
            "certi_scan" -> "20230222_cerit_freetrial_abtest"
            "setting" -> "20230222_setting_freetrial_abtest"
            else -> ""
        }
    }

    fun isSupportedOffer(offerCode: String?) = when (offerCode) {
        "ocr_quota_freetrial",
        "ocr_quota_insufficient",
        "certi_scan",
        "setting" -> true
        else -> false
    }

    private fun getGroupInfo(offerCode: String): String {
        return when (offerCode) {
            "ocr_quota_freetrial" -> PrefKeys.ocrQuotaFreetrialAbtestGroupInfo.value
            "ocr_quota_insufficient" -> PrefKeys.ocrQuotaInsufficientAbtestGroupInfo.value
            "certi_scan" -> PrefKeys.certiScanAbtestGroupInfo.value
            "setting" -> PrefKeys.settingAbtestGroupInfo.value
            else -> ""
        }
    }

    /**
     * Codes outside the four are ignored, so nothing is stored for them and each assignGroup call
     * draws and reports again.
     */
    private fun saveWinGroup(offerCode: String, testName: String) {
        when (offerCode) {
            "ocr_quota_freetrial" -> PrefKeys.ocrQuotaFreetrialAbtestGroupInfo.value = testName
            "ocr_quota_insufficient" -> PrefKeys.ocrQuotaInsufficientAbtestGroupInfo.value = testName
            "certi_scan" -> PrefKeys.certiScanAbtestGroupInfo.value = testName
            "setting" -> PrefKeys.settingAbtestGroupInfo.value = testName
        }
    }

    private fun reportGroup(offerCode: String, testName: String) {
        Tracker.trackEventWithParams("ab_test",
            getAbTestId(offerCode),
            testName,
            null,
            buildReportParams(offerCode, testName))
    }

    fun assignGroup(offerCode: String): AbTestGroup {
        // A winner group configured remotely takes precedence over any local assignment
        ConfigManager.getInstance().getValue("scanner_freetrial_abtest_winner", "")?.let {
            if (it.isNotEmpty()) {
                // The remote value is a JSON object keyed by offer code, so
                // {"setting":{"winGroup":"B"}} yields GROUP_B for "setting"; this winner is
                // returned without being saved or reported.
                val json = JSONObject(it).optJSONObject(offerCode)
                json?.let { winGroupObj ->
                    winGroupObj.optString("winGroup")?.let { winGroup ->
                        if (winGroup.isNotEmpty()) {
                            return AbTestGroup.fromInfo(winGroup)
                        }
                    }
                }
            }
        }

        val savedGroupInfo = getGroupInfo(offerCode)
        // A saved group skips the draw, so the report below is sent only on the first assignment
        // for each offer.
        if (savedGroupInfo.isNotBlank()) return AbTestGroup.fromInfo(savedGroupInfo)

        val i = Random().nextInt(100)
        // nextInt(100) gives 0 to 99, so 0..49 and 50..99 split evenly: i = 49 gives DEFAULT and i
        // = 50 gives GROUP_B.
        val group = if (i <= 49) AbTestGroup.DEFAULT else AbTestGroup.GROUP_B
        val forest = LogForest
        if (forest.isLoggable(4, null)) {
            forest.log(4, null, null, "freeTrial abtest $i, $group")
        }
        saveWinGroup(offerCode, group.testName)
        reportGroup(offerCode, group.testName)
        return group
    }

    fun buildReportParams(offerCode: String, testName: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["abtest_id"] = getAbTestId(offerCode)
        // For example, testName "B" and offer "setting" give group "B-setting".
        map["group"] = testName + "-" + offerCode
        return map
    }

    /**
     * Goes through assignGroup, so the first query for an offer may save and report a new group.
     */
    fun isDefaultGroup(offerCode: String): Boolean {
        return assignGroup(offerCode) == AbTestGroup.DEFAULT
    }
}
