/*
 * Bottom sheet that opens at the full measured height of its content and pins the sheet to the top
 * of its coordinator. setContentView records the view, and onStart sizes the sheet from it, so
 * content must be set before the dialog is shown.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class FixHeightBottomSheetDialog(context: Context) : BottomSheetDialog(context) {
    private var mContentView : View? = null

    private fun fixHeight() {
        val contentView = mContentView ?: return
        // The content's parent is the sheet container that carries the BottomSheetBehavior.
        val parent = contentView.parent as View
        val bottomSheetBehavior = BottomSheetBehavior.from(parent)

        // Zero specs are UNSPECIFIED in both directions, so measuredHeight is the content's
        // natural height, which becomes the peek height so the sheet first shows all of it.
        contentView.measure(0, 0)
        bottomSheetBehavior.peekHeight = contentView.measuredHeight

        val params = parent.layoutParams as CoordinatorLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        parent.layoutParams = params
    }

    override fun onStart() {
        // Sized here because by now the content sits inside the sheet container.
        super.onStart()
        fixHeight()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)

        // Both overloads store the view, since fixHeight returns early when none has been stored.
        mContentView = view
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)

        mContentView = view
    }
}
