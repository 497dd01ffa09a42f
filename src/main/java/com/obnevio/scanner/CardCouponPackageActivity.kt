/*
 * Shows a screen that hosts RedemptionCodeFragment inside activity_card_coupon_package. It has a
 * back button that finishes the activity and a usage-rules link that opens
 * CardCouponUsageRulesActivity. The overrides give the EvernoteFragmentActivity base its fragment,
 * its layout, a pin-lock flag of true and a white status bar.
 */
package com.obnevio.scanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.scannable.R
import com.obnevio.scanner.gift.RedemptionCodeFragment

class CardCouponPackageActivity : EvernoteFragmentActivity() {

    companion object {
        /**
         * Launches the screen from the given activity with a plain explicit intent carrying no
         * extras.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, CardCouponPackageActivity::class.java)
            activity.startActivity(intent)
        }
    }
    override fun createFragment(): EvernoteFragment {
        return RedemptionCodeFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The views are looked up after super.onCreate, so the layout from getLayoutId can already
        // be in place. If the layout lacks ic_back or tv_usage_rules, the call fails here.
        findViewById<ImageView>(R.id.ic_back).setOnClickListener {
            finish()
         }
        findViewById<TextView>(R.id.tv_usage_rules).setOnClickListener { CardCouponUsageRulesActivity.start(this) }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_coupon_package
    }
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            ContextCompat.getColor(this, R.color.white),
            true
        )
    }

}
