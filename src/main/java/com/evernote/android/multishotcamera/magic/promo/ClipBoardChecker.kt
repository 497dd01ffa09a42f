/*
 * Reads the clipboard text and, when it carries both invite markers, opens NewUserPromoActivity
 * from the currently visible activity and then empties the clipboard. Every clipboard access is
 * wrapped so that an error prints a stack trace and counts as an empty clipboard.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.content.ClipData
import android.util.Log
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import com.evernote.util.SystemServices
import app.logging.LogForest

object ClipBoardChecker {

    private fun clearClipboard() {
        try {
            SystemServices.getClipboardManager(Evernote.getAppContext())?.setPrimaryClip(
                ClipData.newPlainText(null, "")
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun getClipText() : String {
        try {
            val clipboardManager = SystemServices.getClipboardManager(Evernote.getAppContext()) ?: return ""
            if (!clipboardManager.hasPrimaryClip()) {
                return ""
            }
            val clip: ClipData = clipboardManager.primaryClip ?: return ""
            // Only the first clip item is read; an item with no text gives an empty string.
            return clip.getItemAt(0).text?.toString() ?: return ""
        } catch (ex: Exception) {
            ex.printStackTrace()
            return ""
        }
    }

    fun checkClipboard() {
        val clipText = getClipText()
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "clipText = $clipText")
        }

        if (clipText.isEmpty())
            return

        // Both marker substrings must appear; text that holds only one of them is ignored.
        if (!(clipText.contains("1 SMB:/填我邀请码") && clipText.contains("【扫描宝】")))
            return

        ServiceLocator.visibility().activity?.also {
            // The clipboard is cleared only after a launch, so text found while there is no live
            // activity or active account stays for a later check.
            if (!it.isFinishing && !it.isDestroyed && ServiceLocator.accountManager().hasActiveAccount()) {
                NewUserPromoActivity.launch(it)
                clearClipboard()
            }
        }
    }
}
