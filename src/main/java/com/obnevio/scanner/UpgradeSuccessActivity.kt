/*
 * Shows a payment-success screen whose two buttons act the same way: each one closes the screen
 * and first opens MagicCameraActivity when openMainOnFinish is set. The flag comes from saved
 * state first, then from the launching intent, and defaults to false. onSaveInstanceState writes
 * it back, so a recreated screen keeps the same behavior. launchToMain sets the flag through an
 * intent extra, while start leaves it unset.
 */
package com.obnevio.scanner

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils

class UpgradeSuccessActivity : BetterFragmentActivity() {

    private var openMainOnFinish: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_success)
        // Saved state is read first, so after recreation the stored value is used even if the
        // intent differs; with neither source present, the value is false.
        openMainOnFinish = savedInstanceState?.getBoolean(SAVE_INSTANCE_INTENT_TO_MAIN)
                ?: intent?.getBooleanExtra(EXTRA_INTENT_TO_MAIN, false)
                ?: false
        findViewById<View>(R.id.btn_neg).setOnClickListener {
            onFirstButtonClicked(this, it)
        }
        findViewById<View>(R.id.btn_pos).setOnClickListener {
            onSecondButtonClicked(this, it)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SAVE_INSTANCE_INTENT_TO_MAIN, openMainOnFinish)
        super.onSaveInstanceState(outState)
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, Color.parseColor("#ff18cae3"))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    private fun launchMagicCamera() {
        // The camera is started before finish, so it opens on top of the stack once this screen
        // closes.
        startActivity(Intent(this@UpgradeSuccessActivity, MagicCameraActivity::class.java))
    }

    private fun onFirstButtonClicked(activity: UpgradeSuccessActivity, v: View) {
        if (activity.openMainOnFinish) {
            activity.launchMagicCamera()
        }
        activity.finish()
    }

    private fun onSecondButtonClicked(activity: UpgradeSuccessActivity, v: View) {
        if (activity.openMainOnFinish) {
            activity.launchMagicCamera()
        }
        activity.finish()
    }

    companion object Launcher {
        private const val EXTRA_INTENT_TO_MAIN = "extra_intent_to_main"
        private const val SAVE_INSTANCE_INTENT_TO_MAIN = "save_instance_intent_to_main"

        /**
         * Puts in no extra, so the screen opened here never opens the camera.
         */
        fun start(context: Context?, startNewTask: Boolean) {
            context ?: return
            val intent = Intent(context, UpgradeSuccessActivity::class.java)
            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }

        /**
         * Always adds FLAG_ACTIVITY_NEW_TASK, so it works from a non-Activity context;
         * openMagicCamera becomes the screen's openMainOnFinish flag.
         */
        fun launchToMain(context: Context?, openMagicCamera: Boolean) {
            context ?: return
            val intent = Intent(context, UpgradeSuccessActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_INTENT_TO_MAIN, openMagicCamera)
            context?.startActivity(intent)
        }
    }
}
