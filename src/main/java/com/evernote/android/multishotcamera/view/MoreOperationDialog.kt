/*
 * Bottom-sheet dialog offering recent and help rows. Tapping either row dismisses the sheet and
 * then reports the matching Operation to the listener passed in. Content and handlers are set in
 * init, so the rows exist as soon as the dialog is constructed. changeRecentViewVisibility shows
 * or hides the recent row from a stored boolean preference.
 */
package com.evernote.android.multishotcamera.view

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.google.android.material.bottomsheet.BottomSheetDialog

class MoreOperationDialog(
    private val activity: Activity,
    /**
     * 点击事件监听器
     */
    private val itemClickListener: OnItemClickListener
) :
    BottomSheetDialog(activity, R.style.amsc_more_operation_Dialog) {

    enum class Operation {
        RECENT,
        HELP
    }

    init {
        setContentView(R.layout.amsc_dialog_more_operation)
        setCanceledOnTouchOutside(true)
        delegate.findViewById<TextView>(R.id.amsc_recent_tv)?.apply {
            setOnClickListener {
                // Dismiss runs first, so the listener is called while the sheet is already
                // closing.
                dismiss()
                itemClickListener.onItemClick(Operation.RECENT)
            }
        }
        delegate.findViewById<TextView>(R.id.amsc_help_tv)?.apply {
            setOnClickListener {
                dismiss()
                itemClickListener.onItemClick(Operation.HELP)
            }
        }
    }

    /**
     * 点击事件的接口
     */
    interface OnItemClickListener {
        fun onItemClick(type: Operation)
    }

    fun changeRecentViewVisibility() {
        val recentSwitch =
            MagicPref.getBoolean(context, "RECENT_SWITCH_STATE", true)
        delegate.findViewById<TextView>(R.id.amsc_recent_tv)?.apply {
            visibility = if (recentSwitch) View.VISIBLE else View.GONE
        }
    }
}
