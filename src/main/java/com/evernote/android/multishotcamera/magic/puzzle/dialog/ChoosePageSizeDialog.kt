/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists every PageViewSize in
 * a two-column grid and returns the chosen size to the caller. The selection starts from the saved
 * PuzzleSettings page size and is kept in currentSelectedSize, which PageSizeAdapter's position
 * callback updates. Confirming logs a tracking event and opens a PuzzleExitDialog. This dialog
 * closes and calls OnClickListener only when that second dialog is confirmed. The close button,
 * back and an outside tap dismiss without any callback.
 */
package com.evernote.android.multishotcamera.magic.puzzle.dialog

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.magic.puzzle.PuzzleSettings
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageViewSize
import com.evernote.util.DimensionUtil
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import kotlinx.android.synthetic.main.amsc_pop_puzzle_page_size.*

class ChoosePageSizeDialog(
    private val activity: Activity,
    private val clickListener: OnClickListener
) : AlertDialog(activity, com.evernote.android.multishotcamera.R.style.cmn_free_trial_Dialog) {

    // initView replaces this with the saved page size, so A4 is only seen before onCreate runs.
    private var currentSelectedSize: PageViewSize = PageViewSize.A4

    private fun initView() {
        // Settings are reloaded so that both the starting selection and the adapter's highlighted
        // row match what was last saved.
        PuzzleSettings.loadSettings()
        currentSelectedSize = PuzzleSettings.pageSize
        val adapter = PageSizeAdapter(PuzzleSettings.pageSize) {
            // A position maps back to a size only because the adapter lists PageViewSize.values()
            // in the same order, so position 0 is the first declared constant.
            currentSelectedSize = PageViewSize.values()[it]
        }
        val itemTopMargin = DimensionUtil.dpToPx(context, 4f)
        val itemLRMargin = DimensionUtil.dpToPx(context, 5f)
        rv_puzzle_page_size.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Only top, left and right are set, so the last row gets no bottom gap from this
                // decoration.
                outRect.top = itemTopMargin
                outRect.left = itemLRMargin
                outRect.right = itemLRMargin
            }
        })
        rv_puzzle_page_size.layoutManager = GridLayoutManager(activity, 2)
        rv_puzzle_page_size.adapter = adapter
        iv_close_page_size.setOnClickListener {
            dismiss()
        }
        tv_confirm_size.setOnClickListener {
            TrackingHelper.trackEvent(
                "collage_edit",
                "click_size_edit",
                currentSelectedSize.trackLabel
            )
            // The listener is not told yet; the size is applied only after the second dialog is
            // confirmed.
            showSecondConfirmDialog()
        }
    }

    private fun showSecondConfirmDialog() {
        PuzzleExitDialog(activity, PuzzleExitDialog.ExitType.CHANGE_PAGE_SIZE, object : PuzzleExitDialog.UserClickListener {
            override fun clickConfirm() {
                // Runs only on the second dialog's confirm. This dialog closes, then hands the
                // chosen size to the caller.
                dismiss()
                clickListener.onUserClick(currentSelectedSize)
            }
        }).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_pop_puzzle_page_size)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // The attributes are edited in place and then assigned back, because assigning
        // window.attributes is what makes the window apply the full-width, wrap-height layout.
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }?.let {
            window?.attributes = it
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // This call must follow setContentView, because initView reaches the layout's views
        // through the synthetic properties.
        initView()
    }

    // Receives the page size only after both this dialog and the PuzzleExitDialog have been
    // confirmed.
    interface OnClickListener {
        fun onUserClick(pageSize: PageViewSize)
    }

}
