/*
 * Shows a centered, cancelable upsell dialog for the over-quota hard limit. It logs to
 * TrackingHelper under "Paywall" when it appears and when either button is tapped. Both buttons
 * only log their choice and close the dialog; neither triggers an upgrade callback.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper

class PreUserOcrExceedLimitDialog(activity: Activity) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

  private fun initView() {
    // The ?. calls leave a button unwired if the inflated layout has no view with that id.
    findViewById<TextView>(R.id.exceed_limit_cancel)?.setOnClickListener {
      TrackingHelper.trackEvent("Paywall", "dismissed_upsell", "overquota_hardlimit")
      dismiss()
    }
    findViewById<TextView>(R.id.exceed_limit_upgrade)?.setOnClickListener {
      TrackingHelper.trackEvent("Paywall", "accepted_upsell", "overquota_hardlimit")
      dismiss()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.amsc_exceed_limit_dialog)
    if (window != null) {
      window?.setGravity(Gravity.CENTER)
    }
    setCanceledOnTouchOutside(true)
    setCancelable(true)

    initView()
    TrackingHelper.trackEvent("Paywall", "saw_upsell", "overquota_hardlimit")
  }
}
