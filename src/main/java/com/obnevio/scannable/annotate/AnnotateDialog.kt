/*
 * Shows a centered, wrap-content dialog that asks whether to keep or delete the original picture
 * and reports the choice to the listener. Showing it records a "click_save" event. Each button
 * records its own event, calls the matching listener method, then dismisses. Back or an outside
 * touch closes it, and the dialog sets nothing there that calls the listener.
 */
package com.obnevio.scannable.annotate

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import com.evernote.android.multishotcamera.R

class AnnotateDialog(activity: Activity, private val clickListener : AnnotateDialogListener) : AlertDialog(activity, R.style.CapPopupMenuDialog) {
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs in onCreate, which a dialog runs only on its first show, so reusing the same
        // instance logs this event once.
        AnnotateTracker.trackAnnotatePicture("click_save")
        this.setContentView(R.layout.dialog_annotate_options)
        window?.setGravity(Gravity.CENTER)
        // The attributes are read, resized and then written back with setAttributes so the window
        // applies the wrap-content size.
        val layoutParams = window?.getAttributes()
        layoutParams?.run {
            width = LinearLayout.LayoutParams.WRAP_CONTENT
            height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        window?.setAttributes(layoutParams)
        this.setCanceledOnTouchOutside(true)
        this.setCancelable(true)
        bindButtons()
    }

    private fun bindButtons() {
        // This must run after setContentView, since both ids are looked up in the inflated layout
        // and a missing one fails here.
        findViewById<View>(R.id.save_original_btn).setOnClickListener { onSaveOriginalClicked(it) }
        findViewById<View>(R.id.delete_original_btn).setOnClickListener { onDeleteOriginalClicked(it) }

    }


    /**
     * On save original button clicked.
     *
     * @param view View
     */
    private fun onSaveOriginalClicked(view: View) {
        AnnotateTracker.trackAnnotatePicture("save_original_picture")
        // The listener is told before dismiss, so it acts while the dialog is still showing.
        clickListener.onSaveOriginal()
        dismiss()
    }

    /**
     * On delete original button clicked.
     *
     * @param view View
     */
    private fun onDeleteOriginalClicked(view: View) {
        AnnotateTracker.trackAnnotatePicture("delete_original_picture")
        clickListener.onDeleteOriginal()
        dismiss()
    }

    /**
     * Receives the chosen action; the dialog calls exactly one of these methods per button press.
     */
    interface AnnotateDialogListener {
        fun onSaveOriginal()
        fun onDeleteOriginal()
    }

}
