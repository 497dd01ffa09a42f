/*
 * Supplies the list of gift SKUs and opens the companion app that redeems a given gift type.
 * loadSkuInfos reads a JSON array from remote config and decodes each element with Moshi. When the
 * config value is empty it returns a built-in list of three entries instead. openGift records a
 * tracking event and passes a package name and store URL to openAppOrStore. That method tries the
 * app's launch intent first and opens the URL only if launching fails. isAssociateMemberShown is a
 * separate config flag, and the object keeps no mutable state.
 */
package com.obnevio.scanner.gift

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.client.tracker.Tracker
import com.obnevio.scanner.model.GiftSkuInfo
import com.obnevio.scanner.model.GiftType
import app.logging.LogForest
import app.common.support.MoshiProvider
import config.ConfigManager
import org.json.JSONArray

object GiftManager {
    /**
     * Built-in fallback, returned only when the config string is empty; a config array whose
     * elements all decode to null yields an empty list instead of these defaults.
     */
    private fun defaultSkuInfos(): List<GiftSkuInfo> {
        val infos = mutableListOf<GiftSkuInfo>()
        infos.add(GiftSkuInfo(GiftType.YXBJ, "plus-gift-1mon", 30))
        infos.add(GiftSkuInfo(GiftType.TIME, "TIME_VIP_C8LG9_YPN6Y_3CDZ4_934160602202", 30))
        infos.add(GiftSkuInfo(GiftType.COLLECTOR, "COLLECTOR_VIP_1mon_GIFT_951182212202", 30))
        return infos
    }

    // Launches the installed app, or opens its store page when that fails
    private fun openAppOrStore(context: Context, packageName: String, url: String) {
        // runCatching catches the NullPointerException thrown by !! when the package has no launch
        // intent (e.g. not installed), and any exception from startActivity, then falls back to
        // the URL.
        context.runCatching {
            packageManager.getLaunchIntentForPackage(packageName)!!.apply {
                // NEW_TASK is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(this)
            }
        }.onFailure {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }

    fun loadSkuInfos(): List<GiftSkuInfo> {
        val giftSkuInfoStr = ConfigManager.getInstance().getValue(
            "scanner_associate_member_gift_sku_info",
            ""
        )
        if (giftSkuInfoStr.isEmpty()) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "giftSkuInfoStr is empty")
            }
            return defaultSkuInfos()
        }
        val skuInfos = mutableListOf<GiftSkuInfo>()
        // Each array element is read with getString, so it must itself be a JSON-encoded object
        // string, e.g. ["{...}", "{...}"]; malformed JSON throws JSONException to the caller.
        JSONArray(giftSkuInfoStr).apply {
            val adapter = MoshiProvider.moshi.adapter(GiftSkuInfo::class.java)
            for (i in 0 until length()) {
                val strItem = getString(i)
                val item = adapter.fromJson(strItem)
                // A null adapter result is dropped silently rather than failing the whole list.
                if (item != null) {
                    skuInfos.add(item)
                }
            }
        }
        return skuInfos
    }

    fun openGift(context: Context, type: GiftType) {
        // GiftType.UNKNOWN and any other type fall to the empty branch and do nothing, with no
        // tracking event.
        when (type) {
            GiftType.YXBJ -> {
                Tracker.trackEvent("exchange", "click_evernote", "")
                openAppOrStore(
                    context,
                    "com.obnevio",
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio"
                )
            }

            GiftType.TIME -> {
                Tracker.trackEvent("exchange", "click_evertask", "")
                openAppOrStore(
                    context,
                    "com.obnevio.evertask",
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio.evertask"
                )
            }

            GiftType.COLLECTOR -> {
                Tracker.trackEvent("exchange", "click_favorite", "")
                openAppOrStore(
                    context,
                    "com.obnevio.kollector",
                    "https://a.app.qq.com/o/simple.jsp?pkgname=com.obnevio.kollector"
                )
            }

            else -> {}
        }
    }

    fun isAssociateMemberShown(): Boolean {
        // Defaults to true when the config key is absent.
        return ConfigManager.getInstance().getValue("paywall_show_associate_member", true)
    }
}
