/*
 * Assigns the user to retain-discount test group A or B and reports the choice to tracking. A
 * winner set in remote config overrides everything. Otherwise a group saved in preferences is
 * reused. Only when neither exists is a new group drawn, saved and logged as an exposure, so later
 * calls reuse the saved group.
 */
package retain

import android.util.Log
import com.evernote.PrefKeys
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import app.logging.LogForest
import org.json.JSONObject
import java.util.Random

/**
 * 留存优惠AB测试
 */
object RetainDiscountAbTest {
    /**
     * Calls resolveGroup twice more, here and through buildTrackParams. Because it runs only after
     * the group is saved, both calls read the saved group instead of drawing again.
     */
    private fun trackExposure() {
        Tracker.trackEventWithParams("ab_test", "20220301retainabtest", resolveGroup().testName, null, buildTrackParams())
    }

    fun resolveGroup(): RetainTestGroup {
        try {
            val serverGroupInfo: String = ConfigManager.getInstance().getValue("scanner_retain_discount_abtest_winner", "")
            if (serverGroupInfo.isNotEmpty()) {
                val jsonObject = JSONObject(serverGroupInfo)
                val winGroup: String = jsonObject.optString("winGroup")
                if (winGroup.isNotEmpty()) {
                    return RetainTestGroup.Companion.parse(winGroup)
                }
            }
            val groupInfo: String = PrefKeys.retainDiscountAbtestGroupInfo.getValue()
            if (groupInfo.isNotEmpty()) {
                return RetainTestGroup.Companion.parse(groupInfo)
            }
            // nextInt(100) yields 0..99. Values 0..49 give DEFAULT (A) and 50..99 give B, an even
            // split: 49 gives A, 50 gives B.
            val nextInt: Int = Random().nextInt(100)
            val testGroup: RetainTestGroup = if (nextInt <= 49) RetainTestGroup.DEFAULT else RetainTestGroup.GROUP_B
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "retain discount abtest: " + nextInt + ", " + testGroup)
            }
            // Saved before trackExposure, so the nested resolveGroup calls find this value and do
            // not start another draw.
            PrefKeys.retainDiscountAbtestGroupInfo.setValue(testGroup.testName)
            trackExposure()
            return testGroup
        } catch (e: Exception) {
            e.printStackTrace()
            return RetainTestGroup.DEFAULT
        }
    }

    fun buildTrackParams(): Map<String, String> {
        val trackParams: MutableMap<String, String> = HashMap()
        trackParams["abtest_id"] = "20220301retainabtest"
        trackParams["group"] = resolveGroup().testName
        return trackParams
    }

    /**
     * True only for group B.
     */
    fun shouldShowDiscount(): Boolean {
        return resolveGroup() != RetainTestGroup.DEFAULT
    }

}
