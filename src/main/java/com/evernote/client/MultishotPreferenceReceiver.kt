/*
 * Listens for one logout broadcast action and ignores every other action. On that action it clears
 * scanner-related local state in order: the camera's MagicPref data, then the stored scanner user,
 * then the SKU cache.
 */
package com.evernote.client

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.obnevio.scannable.indicator.ScannerSkuManager
import scanner.user.ScannerUserManager

class MultishotPreferenceReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ACTION_LOGOUT == intent.action) {
            MagicPref.onLogout(context)
            ScannerUserManager.getInstance().clearScannerUser()
            ScannerSkuManager.getInstance().clearCache()
        }
    }

    private companion object {
        const val ACTION_LOGOUT = "com.obnevio.scannable.action.LOGOUT_DONE.V2"
    }
}
