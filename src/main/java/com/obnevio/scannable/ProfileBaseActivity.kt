/*
 * Base activity that skips the login check, allows the PIN lock, and on each resume finishes
 * itself when PreviewInfo.isExpunge is set and no account is active.
 */
package com.obnevio.scannable

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ServiceLocator

open class ProfileBaseActivity : EvernoteFragmentActivity() {
    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        val isAuto = PreviewInfo.isExpunge.get()
        if (isAuto && !ServiceLocator.accountManager().hasActiveAccount()) {
            finish()
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }
}
