/*
 * Base for share dialogs that sit at the bottom of the screen at full width and can put an
 * indeterminate loading dialog over themselves. The loading dialog is built on first use against
 * the public `activity` field and reused after that, so a subclass must set that field before
 * showProgress does anything. Cancelling the loading dialog, or dismissing this dialog, cancels
 * the HttpClient requests tagged with ShareNoteDialog's class.
 */
package com.obnevio.share.dialog

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.obnevio.scannable.R
import http.HttpClient

/**
 * dialog基类，展示加载对话框
 */
open class ShareBaseDialog(context: Context) : AlertDialog(context, R.style.FullHeightDialog) {
    private var progressDialog: ProgressDialog? = null
    var activity: Activity? = null

    /**
     * dialog dismiss
     */
    open fun dismissProgress() {
        try {
            // The loading dialog is closed only on the main thread; a call from any other thread
            // silently does nothing.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                progressDialog?.let {
                    if (it.isShowing) {
                        it.dismiss()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 展示加载框
     */
    open fun showProgress() {
        val activity = activity
        // With no activity, or a destroyed one, no loading dialog is built, so no window is ever
        // attached to a dead activity.
        if (activity == null || activity.isDestroyed) {
            return
        }

        try {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(activity).apply {
                    setMessage(activity.getString(R.string.loading))
                    isIndeterminate = true
                    setCanceledOnTouchOutside(false)

                    // A back press cancels the loading dialog and the pending requests with it;
                    // touches outside do not.
                    setOnCancelListener { onCancelProgress(it) }

                }
            }
            if (progressDialog?.isShowing == false) {
                progressDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    open fun isProgressShowing(): Boolean = progressDialog != null && progressDialog!!.isShowing

    private fun onCancelProgress(di: DialogInterface) {
        HttpClient.getInstance().cancel(ShareNoteDialog::class.java)
        progressDialog!!.dismiss()
    }

    override fun dismiss() {
        HttpClient.getInstance().cancel(ShareNoteDialog::class.java)
        super.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Touches outside close the share sheet itself, unlike the loading dialog above.
        setCanceledOnTouchOutside(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)

            val wl = window.attributes
            // The window spans the full width and is only as tall as its content, anchored by the
            // bottom gravity set above.
            wl.width = WindowManager.LayoutParams.MATCH_PARENT
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = wl
        }
    }

}
