/*
 * Shows the coupon usage-rules page from activity_card_coupon_usage_rules.
 * CardCouponPackageActivity opens it through its rules link. Like that screen, it sets a layout, a
 * pin-lock flag of true and a white status bar, but it supplies no createFragment of its own. Its
 * back button finishes it.
 */
package com.obnevio.scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.scannable.R

class CardCouponUsageRulesActivity : EvernoteFragmentActivity() {
    companion object {
        /**
         * Starts the screen with an explicit intent and no extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, CardCouponUsageRulesActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_coupon_usage_rules
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            finish()
        }

    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(this, R.color.white),
            true
        )
    }
}
