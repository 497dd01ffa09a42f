/*
 * Bottom-anchored, full-width sheet shown when leaving the writing-erase screen. noLoadingState
 * picks which hint text appears, and the two buttons route to the exit or exitWithSave callbacks.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import com.obnevio.scannable.R

/**
 * Both callbacks are optional and are skipped when null. Don't save (btn_cancel) means leave
 * without saving; Save (btn_confirm) means save and leave.
 */
class EraseWriteExitDialog(
        private val activity: Activity,
        private val noLoadingState: Boolean = false, // 是否无处理中状态
        private val exit: (() -> Unit)? = null, // 不保存直接返回事件
        private val exitWithSave: (() -> Unit)? = null // 保存返回事件
) : AlertDialog(activity, R.style.ActionSheetDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.en_scan_dialog_magic_exit_with_loading_state)
        window?.run {
            setGravity(Gravity.BOTTOM)
            val lp = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            attributes = lp
        }
        // Tapping outside or pressing back closes the dialog without calling either callback.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // 设置text
        if (noLoadingState) {
            findViewById<TextView>(R.id.tv_desc)?.text =
                    activity.getString(R.string.scan_erase_write_exit_with_no_loading_hint_text)
        } else {
            findViewById<TextView>(R.id.tv_desc)?.text =
                    activity.getString(R.string.scan_erase_write_exit_with_loading_hint_text)
        }
        // Each button dismisses the dialog first, so the callback runs after the sheet has closed.
        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
            exit?.invoke()
        }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            dismiss()
            exitWithSave?.invoke()
        }
    }
}
