/*
 * Shows a full-width dialog pinned to the bottom of the screen with cancel and confirm buttons,
 * which neither the back key nor an outside touch can dismiss. Cancel only closes it, while
 * confirm closes it and then notifies the optional UserClickListener.
 */
package com.obnevio.selroria.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.obnevio.selroria.R

class IdPhotoFreeTrialDialog(
    activity: Activity,
    private val userClickListener: UserClickListener?
) :
    AlertDialog(activity, R.style.identity_dialog_style) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.identity_free_trial_dialog)

        // The window attributes are read, changed and assigned back, so the dialog spans the
        // screen width while its height follows its content.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }

        setCanceledOnTouchOutside(false)
        setCancelable(false)

        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
        }
        findViewById<Button>(R.id.btn_confirm)?.setOnClickListener {
            // Dismiss runs first, so the listener is called after the dialog has already been
            // dismissed.
            dismiss()
            userClickListener?.clickConfirm()
        }
    }

    interface UserClickListener {
        fun clickConfirm()
    }
}
