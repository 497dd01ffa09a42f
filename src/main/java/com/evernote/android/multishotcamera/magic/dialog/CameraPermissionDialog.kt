/*
 * Shows a centered, non-cancelable camera-permission prompt whose buttons either hand control to
 * the caller's listener or advance DialogChain to its next dialog.
 */
package com.evernote.android.multishotcamera.magic.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.evernote.android.multishotcamera.R
import dialog.DialogChain

class CameraPermissionDialog(activity: Activity, private val clickListener: OnClickListener) :
    AlertDialog(activity, R.style.cmn_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_camera_permission_dialog)
        window?.setGravity(Gravity.CENTER)
        // Neither an outside touch nor the back key closes the dialog, so the user has to pick one
        // of the three buttons below.
        setCanceledOnTouchOutside(false) // 是否点击Dialog外部消失
        setCancelable(false)
        initView()
    }

    private fun initView() {
        findViewById<View>(R.id.camera_permission_close).setOnClickListener {
            DialogChain.handleNextDialog()
            dismiss()
        }
        // Unlike close and cancel, this button does not call DialogChain.handleNextDialog; it
        // dismisses first and then runs the listener.
        findViewById<View>(R.id.ask_camera_permission).setOnClickListener {
            dismiss()
            clickListener.onAskCameraPermissionClick()
        }
        findViewById<View>(R.id.camera_permission_cancel).setOnClickListener {
            DialogChain.handleNextDialog()
            dismiss()
        }
    }

    interface OnClickListener {
        fun onAskCameraPermissionClick()
    }
}
