/*
 * Forwards the login-result broadcast's data and code to YxSsoLoginUtil.callBack, but only when
 * its package extra equals this app's package name.
 */
package com.obnevio.ssologin

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class YxSsoLoginReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val resultPackage = intent?.getStringExtra("RESULT_PACKAGE") ?: ""
        if (resultPackage == context?.packageName) {
            // A missing code defaults to 2 and missing data to an empty string.
            val resultCode = intent?.getIntExtra("RESULT_CODE", 2) ?: 2
            val resultData = intent?.getStringExtra("RESULT_DATA") ?: ""
            YxSsoLoginUtil.callBack?.callback(resultData, resultCode)
        }
    }

}
