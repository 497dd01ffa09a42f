/*
 * Shows a full-width dialog anchored to the bottom of the screen that lists every PageTemplate as
 * an image in a four-column grid and returns the chosen one. The selection starts from the saved
 * PuzzleSettings template and is kept in currentSelectedTemplate, which PageTemplateAdapter's
 * position callback updates. The confirm button closes the dialog, logs a tracking event and calls
 * OnClickListener at once, with no second confirmation. The close button, back and an outside tap
 * dismiss without a callback.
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
import com.evernote.android.multishotcamera.magic.puzzle.bean.PageTemplate
import com.evernote.util.DimensionUtil
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import kotlinx.android.synthetic.main.amsc_pop_puzzle_page_template.*

class ChoosePageTemplateDialog(private val activity: Activity, private val clickListener: OnClickListener) :
    AlertDialog(activity, com.evernote.android.multishotcamera.R.style.cmn_free_trial_Dialog) {

    private var currentSelectedTemplate: PageTemplate = PageTemplate.COL3_ROW3

    private fun initView() {
        // Settings are reloaded so that the starting selection and the adapter's highlight both
        // come from the last saved template.
        PuzzleSettings.loadSettings()
        currentSelectedTemplate = PuzzleSettings.pageTemplate
        val adapter = PageTemplateAdapter(PuzzleSettings.pageTemplate) {
            // This relies on the adapter listing PageTemplate.values() in the same order, so a
            // position indexes straight into the enum.
            currentSelectedTemplate = PageTemplate.values()[it]
        }
        // The margins are converted to pixels once, outside the decoration, and reused for every
        // item.
        val itemTopMargin = DimensionUtil.dpToPx(context, 18f)
        val itemLRMargin = DimensionUtil.dpToPx(context, 10f)
        rv_puzzle_template.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                outRect.top = itemTopMargin
                outRect.left = itemLRMargin
                outRect.right = itemLRMargin
            }
        })
        rv_puzzle_template.layoutManager = GridLayoutManager(activity, 4)
        rv_puzzle_template.adapter = adapter
        iv_close_template.setOnClickListener {
            dismiss()
        }
        rv_confirm_template.setOnClickListener {
            dismiss()
            // The label joins row and column with no separator, so a template with row 3 and
            // column 3 logs 33.
            TrackingHelper.trackEvent(
                "collage_edit",
                "click_template_edit",
                "${currentSelectedTemplate.row}${currentSelectedTemplate.column}"
            )
            clickListener.onUserClick(currentSelectedTemplate)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_pop_puzzle_page_template)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }?.let {
            // Assigning the edited attributes back is what makes the window apply full width and
            // wrap-content height.
            window?.attributes = it
        }
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // This call comes after setContentView so that the synthetic view lookups find the
        // inflated layout.
        initView()
    }

    interface OnClickListener {
        fun onUserClick(pageTemplate: PageTemplate)
    }
}
