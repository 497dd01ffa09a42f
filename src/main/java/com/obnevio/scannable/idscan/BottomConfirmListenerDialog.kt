/*
 * Shows the same bottom confirmation sheet as the callback version, but built from
 * dialog_bottom_confirm_1 and reporting confirm through a ConfirmClickListener instead of a
 * function. Cancel only dismisses the dialog. Confirm dismisses it and then calls clickConfirm if
 * a listener was given.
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
class BottomConfirmListenerDialog(activity: Activity, private val userClickListener: ConfirmClickListener?) : AlertDialog(activity, R.style.bottom_dialog) {

    /**
     * Single-method callback. The dialog holds at most one, passed in the constructor and never
     * replaced.
     */
    interface ConfirmClickListener {
        /**
         * 点击确认按钮
         */
        fun clickConfirm()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_confirm_1)
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
        setCanceledOnTouchOutside(false)
        // Neither the back key nor outside taps close the dialog, so the two buttons are the only
        // exits.
        setCancelable(false)
        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener { onCancelClick(this, it) }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener { onConfirmClick(this, it) }
    }

    private companion object {

        fun onCancelClick(dialog: BottomConfirmListenerDialog, view: View) {
            dialog.dismiss()
        }

        fun onConfirmClick(dialog: BottomConfirmListenerDialog, view: View) {
            // The listener is called only after dismiss, never while the dialog is still showing.
            dialog.dismiss()
            dialog.userClickListener?.clickConfirm()
        }
    }
}
