/*
 * Receives the broadcast sent after the user picks a share target, and reads each extra as a
 * ComponentName. For the WeChat package it posts a Message carrying ShareChannel.WECHAT on RxBus.
 * For each target it logs the app label. A failure on one extra is printed and the loop moves on
 * to the next.
 */
package com.obnevio.scannable.share

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message

import android.util.Log
import app.logging.LogForest

import com.obnevio.rxbus.RxBus

class ShareDoneReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null || intent.extras == null) return
        for (key in intent.extras!!.keySet()) {
            try {
                // A null extra is skipped. A value that is not a ComponentName throws
                // ClassCastException, which the catch below handles.
                val component = intent.extras!!.get(key) as ComponentName? ?: continue
                val pm = context.packageManager
                // Looking up an unknown package throws before the WeChat check is reached, so a
                // failed lookup also skips the post.
                val appName = pm.getApplicationLabel(pm.getApplicationInfo(component.packageName, PackageManager.GET_META_DATA)) as String
                if (component.packageName == "com.tencent.mm") {
                    val msg = Message.obtain().apply {
                        obj = ShareChannel.WECHAT
                    }
                    RxBus.getInstance().post(msg)

                }
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - " + "ShareDoneReceiver Selected,$appName,$component")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
