/*
 * Shows a cancelable upsell dialog for the ID-photo upgrade and reports its lifecycle to
 * analytics. onCreate inflates a fixed layout, fills in the icon and texts, and wires the close
 * and upgrade buttons, then logs that the upsell was seen. Each event carries the paywall
 * category, a page type derived from login state, and an offercode extra chosen from upgradeType.
 */
package com.obnevio.selroria.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import com.obnevio.selroria.EventTracker
import com.obnevio.selroria.R
import identity.photo.config.PhotoConfig
import java.util.HashMap

class IdPhotoUpgradeDialog(
    activity: Activity,
    private val upgradeType: UpgradeType,
    private val upgradeListener: UpgradeListener
) : AlertDialog(activity, R.style.identity_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.setGravity(Gravity.CENTER)
        // Outside touches and the back key both close the dialog, but those closes log no
        // dismissed_upsell event, because only the close icon logs it.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()

        trackEvent("saw_upsell")
    }

    enum class UpgradeType {
        ID_PHOTO
    }

    @LayoutRes
    private fun getLayoutId(): Int {
        return R.layout.ocr_upgrade_dialog_v2
    }

    private fun initView() {
        bindUpgradeContent()
        findViewById<ImageView>(R.id.upgrade_close)?.setOnClickListener {
            trackEvent("dismissed_upsell")
            dismiss()
        }
        // The upgrade path dismisses the dialog, logs the acceptance, then calls the listener, in
        // that order.
        findViewById<View>(R.id.upgrade_upgrade)?.setOnClickListener {
            dismiss()
            trackEvent("accepted_upsell")
            upgradeListener.upgrade()
        }
    }

    private fun bindUpgradeContent() {
        val ivUpgradeIcon = findViewById<ImageView>(R.id.upgrade_icon)
        val tvUpgradeTip = findViewById<TextView>(R.id.upgrade_tip)
        val tvUpgradeDesc = findViewById<TextView>(R.id.upgrade_desc)
        ivUpgradeIcon?.setImageResource(R.drawable.amsc_upgrade_paywall_id_photo)
        tvUpgradeTip?.setText(R.string.identity_upgrade_v2_id_photo_title)
        tvUpgradeDesc?.setText(R.string.identity_upgrade_v2_id_photo_desc)
    }

    /**
     * The when is exhaustive over UpgradeType, so adding an enum constant requires adding a branch
     * here.
     */
    private fun getOfferCode(): String {
        return when (upgradeType) {
            UpgradeType.ID_PHOTO -> {
                "IDphoto_shooting_export"
            }
        }
    }

    private fun trackEvent(
        button: String
    ) {
        // A fresh map with a single offercode entry is built for each event.
        EventTracker.trackWithExtra("paywall", button, getCurPageType(), HashMap<String, String>().apply {
            put("offercode", getOfferCode())
        })
    }

    /**
     * Login state is read on each call, so events from one dialog can carry different page types
     * if the state changes while it is showing.
     */
    private fun getCurPageType(): String {
        return if (PhotoConfig.PhotoConfigHolder.obtain().isLoggedIn()) {
            "basic_user"
        } else {
            "visitor"
        }
    }

    interface UpgradeListener {
        fun upgrade()
    }
}
