/*
 * Start screen that waits for privacy-policy consent before it moves on. If the dialog is needed,
 * a mask covers the screen and the dialog opens. Agreeing hides the mask and continues, refusing
 * leaves the mask shown, and tapping the mask reopens the dialog. After consent, the first launch
 * goes once to the indicator screen and later launches go to the camera.
 */
package com.obnevio.scannable

import android.content.Intent
import android.view.View
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.PrivacyAgreeListener
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.obnevio.privacy.PrivacyPolicy
import com.obnevio.scannable.indicator.MagicIndicatorPlanBActivity

class MagicHomeActivity : SplashAdActivity(), PrivacyAgreeListener {

    /**
     * Stays null when no dialog is needed, and then the calls on it in agree and refuse do
     * nothing.
     */
    private var privacyMask: View? = null

    private fun onPrivacyMaskClick() {
        PrivacyPolicy.showDialogInActivity(this, this)
    }

    private fun checkFirstLaunch() {
        if (MagicPref.getBoolean(this, "FIRST_LAUNCH", true)) {
            // Cleared before leaving, so every later launch goes to the camera even if the
            // indicator screen is closed early.
            MagicPref.setBoolean(this, "FIRST_LAUNCH", false)
            val intent = Intent()
            intent.setClass(this, MagicIndicatorPlanBActivity::class.java)
            startActivity(intent)
            // Finished so that going back does not return to this screen.
            finish()
            //  隐藏启动动画
            overridePendingTransition(0, 0)
        } else {
            goToCameraActivity()
        }
    }

    override fun agree() {
        privacyMask?.visibility = View.GONE
        checkFirstLaunch()
    }

    override fun initData() {
        if (PrivacyPolicy.needsDialog()) {
            privacyMask = findViewById(R.id.privacy_policy_mask)
            privacyMask?.visibility = View.VISIBLE
            privacyMask?.setOnClickListener { onPrivacyMaskClick() }
            PrivacyPolicy.showDialogInActivity(this, this)
        } else {
            checkFirstLaunch()
        }
    }

    override fun goToCameraActivity() {
        startActivity(Intent(this, MagicCameraActivity::class.java))
        // Finishing here removes this screen from the back stack.
        finish()
    }

    override fun refuse() {
        privacyMask?.visibility = View.VISIBLE
    }
}
