/*
 * Handles the upgrade dialog's upgrade button by opening the payment offer for the given activity,
 * tagged with its source label.
 */
package com.obnevio.scannable

import android.app.Activity
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import scannable.access.ScannerActions

class UpgradeDialogListener(private val activity: Activity, private val source: String) : ScannerUpgradeDialog.UpgradeListener {
    override fun upgrade() {
        ScannerActions.openPaymentWithOffer(activity, source)
    }
}
