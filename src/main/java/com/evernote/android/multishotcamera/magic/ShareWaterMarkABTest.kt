/*
 * Decides and remembers which share-watermark A/B group this install belongs to. getTestGroup
 * prefers a remote-config winner, then a group saved in preferences. Only when neither exists does
 * it draw a group at random, save it and report it through trackEvent. getTestName and
 * needScaleWaterMark both derive from getTestGroup and follow the same precedence.
 */
package com.evernote.android.multishotcamera.magic

import android.util.Log
import com.evernote.PrefKeys
import com.evernote.client.tracker.Tracker
import config.ConfigManager
import app.logging.LogForest
import org.json.JSONObject
import java.util.HashMap
import java.util.Random

object ShareWaterMarkABTest {
    private fun trackEvent() {
        Tracker.trackEventWithParams("ab_test",
                "20220301retainabtest",
                getTestGroup().testName,
                null,
                getTestName())
    }

    fun getTestGroup(): ShareWaterMarkABGroup {
        try {
            val testResult: String = ConfigManager.getInstance().getValue("scanner_water_mark_abtest_winner", "")
            if (testResult.isNotEmpty()) {
                // The config value is JSON such as {"winGroup":"B"}. A winner overrides any saved
                // group and is never written to preferences.
                val testWinner: String = JSONObject(testResult).optString("winGroup")
                if (testWinner.isNotEmpty()) {
                    return ShareWaterMarkABGroup.getGroup(testWinner)
                }
            }

            val savedGroupInfo = PrefKeys.SHARE_WATER_MARK_ABTEST_GROUP_INFO

            val groupInfo: String = savedGroupInfo.value

            if (groupInfo.isNotEmpty()) {
                return ShareWaterMarkABGroup.getGroup(groupInfo)
            }

            // nextInt(3) yields 0, 1 or 2, so each group gets one third of new installs.
            val randValue = Random().nextInt(3)

            val group = when (randValue) {
                0 -> ShareWaterMarkABGroup.DEFAULT
                1 -> ShareWaterMarkABGroup.GROUP_B
                else -> ShareWaterMarkABGroup.GROUP_C
            }

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "share watermark abtest: $randValue, $group")
            }

            // Saving before trackEvent matters: trackEvent calls getTestGroup again, which now
            // returns the saved group instead of drawing and tracking a new one.
            savedGroupInfo.value = group.testName

            trackEvent()

            return group
        } catch (e: Exception) {
            e.printStackTrace()
            return ShareWaterMarkABGroup.DEFAULT
        }
    }

    fun getTestName(): Map<String, String> {
        val map = HashMap<String, String>()
        map["abtest_id"] = "20230602abtest_remove_watermark"
        map["group"] = getTestGroup().testName
        return map
    }

    fun needScaleWaterMark(): Boolean {
        return getTestGroup() == ShareWaterMarkABGroup.GROUP_B ||
                getTestGroup() == ShareWaterMarkABGroup.GROUP_C
    }
}
