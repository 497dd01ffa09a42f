/*
 * Shows a bottom-anchored menu that offers to import or scan a signature. Each option closes the
 * dialog and then runs the matching callback, and the close icon only dismisses it.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.evernote.android.multishotcamera.R

class ESignatureDialog(val activity: Activity,
                       val onImport: (() -> Unit)?,
                       val onScan: (() -> Unit)?
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    private fun initListener() {
        // Dismisses first so the callback can open other screens without this menu still showing.
        findViewById<RelativeLayout>(R.id.tv_import_esignature)?.setOnClickListener {
            dismiss()
            onImport?.invoke()
        }

        findViewById<RelativeLayout>(R.id.tv_scan_esignature)?.setOnClickListener {
            dismiss()
            onScan?.invoke()
        }

        findViewById<ImageView>(R.id.iv_close)?.setOnClickListener {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_menu_esignature)
        // Anchors the window to the bottom, full width and as tall as its content, with the
        // default dialog background made transparent.
        window?.run {
            // 设置显示位置
            setGravity(Gravity.BOTTOM)
            setBackgroundDrawableResource(android.R.color.transparent)
            val params = attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Assigned back because changes to the attributes object take effect only when it is
            // set on the window.
            attributes = params
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // Listeners are bound after setContentView, since findViewById finds nothing before the
        // layout is set.
        initListener()
    }
}
