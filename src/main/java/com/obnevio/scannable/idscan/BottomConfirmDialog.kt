/*
 * Shows a bottom-anchored, full-width confirmation dialog with cancel and confirm buttons that the
 * back key and outside taps cannot close. Both buttons dismiss it, and confirm then runs the
 * optional callback, so a null callback makes confirm behave like cancel.
 */
package com.obnevio.scannable.idscan

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.obnevio.scannable.R

/**
 * 底部弹窗按钮组件
 */
@SuppressLint("InflateParams")
class BottomConfirmDialog(activity: Activity, private val confirmCallback: (() -> Unit)?) : AlertDialog(activity, R.style.bottom_dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_confirm)
        window?.let {
            // Bottom gravity combined with full width and content height makes the dialog sit as a
            // sheet along the bottom edge.
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener { onCancelClick(this, it) }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener { onConfirmClick(this, it) }
    }

    private companion object {

        fun onCancelClick(dialog: BottomConfirmDialog, view: View) {
            dialog.dismiss()
        }

        fun onConfirmClick(dialog: BottomConfirmDialog, view: View) {
            // Dismisses first, so the callback always runs with this dialog already dismissed.
            dialog.dismiss()
            dialog.confirmCallback?.invoke()
        }
    }
}
