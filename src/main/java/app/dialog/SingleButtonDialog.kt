/*
 * Shows a centered dialog whose single tv_btn button only dismisses it, and which back or an
 * outside touch also cancels. The listener is attached in onCreate after setContentView, because
 * findViewById returns null before a content view exists.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.obnevio.scannable.R

class SingleButtonDialog(activity: Activity) : AlertDialog(activity, R.style.CustomDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_single_button_dialog)
        window?.run {
            setGravity(Gravity.CENTER)
        }
        setCanceledOnTouchOutside(true)
        // 设置点击按钮外可以取消  
        setCancelable(true)
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<TextView>(R.id.tv_btn)?.setOnClickListener(this::onButtonClick)
    }

    private fun onButtonClick(view: View) {
        dismiss()
    }
}
