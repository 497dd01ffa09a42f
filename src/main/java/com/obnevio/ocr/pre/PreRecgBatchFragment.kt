/*
 * Runs the selection screen. initData reads the images and flags from the fragment arguments and
 * seeds the selection. onActivityCreated then wires the cancel button, the grid and the start
 * button, which needs imagePaths already filled. The adapter reports each accepted toggle through
 * OnSelectionChangedListener, keeping this fragment's own selectedImages in step. The start button
 * checks that one to nine images are chosen and hands them to OcrExtractHandler, whose callback
 * opens the recognition list.
 */
package com.obnevio.ocr.pre

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.view.events.ViewEvents
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler
import com.evernote.android.multishotcamera.magic.util.OcrTrackUtil
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.view.divider.GridSpacingItemDecoration
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.recognize.OcrRecgListActivity
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.TrackingHelper
import analytics.AnalyticsTracker
import java.util.concurrent.TimeUnit

class PreRecgBatchFragment : BaseFragment() {

    private var isBatch = false
    private var isMainOcrEnter = false

    private var imagePaths = ArrayList<OcrImage>()
    private var selectedImages = ArrayList<OcrImage>()
    private val spanCount = 3 // 每一行的条目数
    private lateinit var adapter: PreRecgBatchAdapter
    private lateinit var activity: Activity
    private var extractHandler: OcrExtractHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.yx_activity_batch_selection, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Hosting this fragment in any other activity fails here with a ClassCastException.
        activity = context as PreOcrActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate so that imagePaths is filled before onActivityCreated builds the
        // adapter from it.
        initData()
        TrackingHelper.trackEvent(getTrackCategory(), "show", "")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupCancelButton()
        setupRecyclerView()
        setupStartButton()
    }

    @SuppressLint("CheckResult")
    private fun setupStartButton() {
        val btnStart = requireView().findViewById<View>(ScannableR.id.btn_start_batch_ocr)
        // throttleFirst lets only the first click in each one-second window through, so a quick
        // double tap starts one extraction, not two.
        ViewEvents.clicks(btnStart).throttleFirst(1, TimeUnit.SECONDS).subscribe(this::onStartClick)
    }

    private fun onStartClick(any: Any) {
        TrackingHelper.trackEvent(getTrackCategory(), "click_start_batch_recognition", "")
        AnalyticsTracker.logEvent("scannable", "click_start_ocr_button", "file_scan_ocr", emptyMap())
        // The adapter already caps picks at nine, but the upper check still matters when more than
        // nine images arrive pre-flagged, since initData takes them all.
        if (selectedImages.isEmpty()) {
            ToastUtils.showLong(R.string.select_one_image)
            return
        }
        if (selectedImages.size > 9) {
            ToastUtils.showLong(R.string.ocr_dialog_max_9_per_title)
            return
        }

        // Created on the first valid click and reused on later ones.
        if (extractHandler == null) {
            extractHandler = OcrExtractHandler(activity, isMainOcrEnter)
        }

        extractHandler?.checkAndStartExtract(selectedImages, false, true) {
            OcrRecgListActivity.launch(activity, it, false)
        }
    }

    private fun setupRecyclerView() {
        val layoutManager = GridLayoutManager(activity, spanCount)
        adapter = PreRecgBatchAdapter(activity, spanCount, imagePaths)

        requireView().findViewById<RecyclerView>(ScannableR.id.ocr_batch_recycler_view).layoutManager = layoutManager
        // This is the same ui_4_dp value the adapter subtracts when sizing cells, so cell size and
        // spacing come from one dimension.
        val spacing = resources.getDimensionPixelSize(R.dimen.ui_4_dp)
        val itemDecoration = GridSpacingItemDecoration(spanCount, spacing, true)
        requireView().findViewById<RecyclerView>(ScannableR.id.ocr_batch_recycler_view).addItemDecoration(itemDecoration)
        requireView().findViewById<RecyclerView>(ScannableR.id.ocr_batch_recycler_view).adapter = adapter
        // This list is separate from the adapter's; after initData seeds it, it changes only
        // through this listener.
        // Positions index imagePaths, which the adapter copied in the same order.
        adapter.setListener(OnSelectionChangedListener { isSelected, position ->
            if (isSelected) {
                // Both lookups return the same object the adapter toggled, so remove finds the
                // exact entry added earlier.
                selectedImages.add(imagePaths[position])
            } else {
                selectedImages.remove(imagePaths[position])
            }
        })
    }

    private fun setupCancelButton() {
        val cancelButton = requireView().findViewById<TextView>(ScannableR.id.ocr_batch_toolbar_btn_cancel)
        cancelButton.setOnClickListener {
            onCancelClick(it)
        }
    }

    private fun onCancelClick(view: View) {
        TrackingHelper.trackEvent(getTrackCategory(), "click_cancel", "")
        activity.finish()
    }

    private fun getTrackCategory(): String {
        return OcrTrackUtil.getOcrPreBatchCategory(isMainOcrEnter)
    }

    private fun initData() {
        // If arguments is null, this cleared list stays in place, so the grid is empty and nothing
        // is selected.
        imagePaths.clear()

        arguments?.let {
            isBatch = it.getBoolean("extra_is_batch", false)
            // A missing key yields an empty list rather than null.
            imagePaths = it.getParcelableArrayList("extra_image_paths") ?: ArrayList()
            isMainOcrEnter = it.getBoolean("is_main_ocr_enter", false)
        }
        // Images that arrive already flagged (as after a recreation) count as selected, in list
        // order, as the adapter counts them.
        selectedImages = imagePaths.filterTo(ArrayList()) { it.isSelected }
    }

    /**
     * Declared as a fun interface so setupRecyclerView can pass a lambda.
     */
    fun interface OnSelectionChangedListener {
        fun onSelectionChanged(isSelected: Boolean, position: Int)
    }
}
