/*
 * Shows an invoice layout whose back image finishes the activity with a slide-out-to-bottom exit
 * animation.
 */
package com.obnevio.scannable.invoice

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.evernote.ui.BetterFragmentActivity
import com.obnevio.scannable.R
import com.evernote.android.multishotcamera.R as MultiShotR

class MagicInvoiceActivity : BetterFragmentActivity() {

  private fun finishOnClick(view: View) {
    finish()
    // Must follow finish(); the 0 enter resource means the screen underneath appears without
    // animation.
    overridePendingTransition(0, MultiShotR.anim.amsc_slide_out_bottom)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.scannable_activity_magic_invoice)
    // A missing back view just leaves no listener.
    findViewById<ImageView?>(R.id.amsc_invoice_back)?.setOnClickListener { finishOnClick(it) }
  }

  override fun isPinLockable(): Boolean {
    return true
  }

}
