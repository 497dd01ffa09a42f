/*
 * Shows a bottom-anchored confirmation dialog that can't be cancelled, with a title and
 * description chosen by an ExitType. onCreate sizes the window first and then calls initView,
 * which fills both texts and wires the two buttons. Cancel only dismisses. Confirm dismisses and
 * then notifies the optional UserClickListener, so the caller acts only after the dialog is gone.
 */
package com.evernote.android.multishotcamera.magic.puzzle.dialog

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.R.id

class PuzzleExitDialog(
    val activity: Activity,
    private val exitType: ExitType,
    private val userClickListener: UserClickListener?
) : AlertDialog(activity, R.style.amsc_free_trial_Dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_puzzle_exit)
        // The window is made full width, content height and pinned to the bottom edge; if the
        // window is null this sizing step is skipped.
        window?.run {
            setGravity(Gravity.BOTTOM)
            val lp = attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = lp
        }
        // Both outside touches and back presses are blocked, so the two buttons are the only way
        // to close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        initView()
    }

    private fun initView() {
        // Both ExitType values are handled. The safe calls mean a layout without tv_title or
        // tv_desc just leaves that text unset instead of crashing.
        when (exitType) {
            ExitType.CHANGE_PAGE_SIZE -> {
                findViewById<TextView>(id.tv_title)?.text =
                    activity.resources.getString(R.string.amsc_puzzle_confirm_page_size_tip)
                findViewById<TextView>(id.tv_desc)?.text =
                    activity.resources.getString(R.string.amsc_puzzle_confirm_page_size_desc)
            }
            ExitType.EXIT_EDIT -> {
                findViewById<TextView>(id.tv_title)?.text =
                    activity.resources.getString(R.string.amsc_puzzle_exit_title)
                findViewById<TextView>(id.tv_desc)?.text =
                    activity.resources.getString(R.string.amsc_puzzle_exit_content)
            }
        }
        findViewById<Button>(id.btn_cancel)?.setOnClickListener {
            dismiss()
        }
        findViewById<Button>(id.btn_confirm)?.setOnClickListener {
            dismiss()
            // Runs after dismiss; with a null listener, confirm behaves the same as cancel.
            userClickListener?.clickConfirm()
        }
    }

    enum class ExitType {
        CHANGE_PAGE_SIZE,
        EXIT_EDIT
    }

    interface UserClickListener {
        fun clickConfirm()
    }
}
