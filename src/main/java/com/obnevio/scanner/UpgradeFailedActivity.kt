/*
 * Shows a payment-failure screen with two buttons: back just closes it, while retry posts a
 * PayRetryEvent on RxBus before closing, so any subscriber can start the payment again.
 */
package com.obnevio.scanner

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.obnevio.rxbus.RxBus
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.scanner.event.PayRetryEvent

class UpgradeFailedActivity : BetterFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade_failed)
        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackClicked(this, it)
        }
        findViewById<View>(R.id.btn_retry).setOnClickListener {
            onRetryClicked(this, it)
        }
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, Color.parseColor("#ff18cae3"))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    private fun onBackClicked(activity: UpgradeFailedActivity, v: View) {
        activity.finish()
    }

    private fun onRetryClicked(activity: UpgradeFailedActivity, v: View) {
        // The event is posted before finish so it goes out while this screen is still open.
        RxBus.getInstance().post(PayRetryEvent())
        activity.finish()
    }

    companion object Launcher {
        fun start(context: Context?, startNewTask: Boolean) {
            // A null context quietly does nothing; FLAG_ACTIVITY_NEW_TASK is needed when the
            // caller is not an Activity.
            if (context == null) return
            val intent = Intent(context, UpgradeFailedActivity::class.java)
            if (startNewTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context?.startActivity(intent)
        }
    }
}
