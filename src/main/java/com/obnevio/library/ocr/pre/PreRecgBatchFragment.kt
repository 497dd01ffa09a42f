/*
 * Batch OCR picker screen: shows the images handed in as arguments in a three-column grid and, on
 * start, checks the user's remaining OCR quota before opening recognition. The fragment keeps its
 * own ordered selection alongside the adapter's. FileCheckListener mirrors each pick made in the
 * adapter into it by position, and startBatchOcr reads it to compare against the quota and to pass
 * on. Views are wired in onActivityCreated, after onCreateView has inflated the layout that
 * requireView returns.
 */
package com.obnevio.library.ocr.pre

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUserLevel
import app.AppContext
import com.obnevio.library.ocr.connector.IAppOcrConnector
import com.obnevio.library.ocr.dialog.InsufficientOcrDialog
import com.obnevio.library.ocr.dialog.LimitReachedDialog
import com.obnevio.library.ocr.dialog.OcrConsumeDialog
import com.obnevio.library.ocr.recognize.OcrRecgListActivity
import com.obnevio.library.ocr.view.divider.GridSpacingItemDecoration
import com.obnevio.scannable.R
import app.view.events.ViewEvents
import java.util.concurrent.TimeUnit

class PreRecgBatchFragment : BaseFragment() {
    private val columnCount = 3
    private var images = ArrayList<OcrImage>()
    private val selectedImages = ArrayList<OcrImage>()
    private lateinit var mActivity: Activity
    private lateinit var mAdapter: PreRecgBatchAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        images.clear()
        val bundle = arguments
        if (bundle != null) {
            bundle.getBoolean("extra_is_batch", false)
            // A missing list becomes empty rather than null, so the grid then shows nothing.
            images = bundle.getParcelableArrayList<OcrImage>("extra_image_paths")?: ArrayList()
        }
        // Images that arrive already flagged (as after a recreation) count as selected, in list
        // order, as the adapter counts them.
        selectedImages.addAll(images.filter { it.isSelected })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast makes attaching to any activity other than PreOcrActivity throw
        // ClassCastException.
        mActivity = context as PreOcrActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ocr_fragment_pre_recg_batch, container, false)
    }

    /**
     * 初始化
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Shows the unselect text when anything is already selected, otherwise select-all; it
        // reads only selectedImages, so it reflects the state built in onCreate.
        refreshSelectAllButton()

        //toolbar
        val toolbar_btn_cancel = requireView().findViewById<TextView>(R.id.ocr_batch_toolbar_btn_cancel)
        val toolbar_btn_select_all = requireView().findViewById<TextView>(R.id.ocr_batch_toolbar_btn_select_all)
        // The same ShortcutItem type serves both toolbar buttons, told apart by 0 and 1.
        toolbar_btn_cancel.setOnClickListener(ShortcutItem(0, this))
        toolbar_btn_select_all.setOnClickListener(ShortcutItem(1, this))

        val layoutManager = GridLayoutManager(mActivity, columnCount)
        mAdapter = PreRecgBatchAdapter(
            mActivity, columnCount, images
        )
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.ocr_batch_recycler_view)
        recyclerView.layoutManager = layoutManager
        val mPadding: Int = resources.getDimensionPixelSize(R.dimen.ui_4_dp)
        // The spacing passed here is the same ui_4_dp value the adapter uses when sizing its
        // cells.
        val itemDecoration = GridSpacingItemDecoration(columnCount, mPadding, true)
        requireView().findViewById<RecyclerView>(R.id.ocr_batch_recycler_view).addItemDecoration(itemDecoration)
        val batchRecyclerView =
            requireView().findViewById<RecyclerView>(R.id.ocr_batch_recycler_view)
        batchRecyclerView.adapter = mAdapter

        mAdapter.setOnItemCheckListener(FileCheckListener(this))

        // throttleFirst lets only the first tap in each one-second window through, so a quick
        // double tap does not start the flow twice.
        ViewEvents.clicks(requireView().findViewById<TextView>(R.id.btn_start_batch_ocr))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(FolderItemListener(this))
    }

    private fun refreshSelectAllButton() {
        val resourceId: Int = if (selectedImages.size > 0) R.string.ocr_toolbar_btn_unselect else R.string.ocr_toolbar_btn_select_all

        requireView().findViewById<TextView>(R.id.ocr_batch_toolbar_btn_select_all).text =mActivity.getString(resourceId)
    }

    interface OnItemCheckListener {
        fun onItemChecked(isChecked: Boolean, position: Int)
    }

    /**
     * A pick or unpick in the grid: the picture at that position joins or leaves selectedImages,
     * which the start button checks.
     */
    private class FileCheckListener(private val fragment: PreRecgBatchFragment) : OnItemCheckListener {
        override fun onItemChecked(isChecked: Boolean, position: Int) {
            // position indexes the fragment's list; the adapter copied the same images in the same
            // order, so the index matches as long as the adapter's list is not replaced.
            val image = fragment.images[position]
            if (isChecked) fragment.selectedImages.add(image) else fragment.selectedImages.remove(image)
        }
    }

    companion object {
        fun startBatchOcr(fragment: PreRecgBatchFragment) {
            // The connector is set lazily from the Application, which must implement
            // IAppOcrConnector.Factory or the cast throws.
            var mOcrConnector = IAppOcrConnector.OcrServiceProvider.getOcrConnector()
            if (mOcrConnector == null) {
                IAppOcrConnector.OcrServiceProvider.setOcrConnector(
                    (AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
                mOcrConnector = IAppOcrConnector.OcrServiceProvider.getOcrConnector()
            }
            val user = mOcrConnector!!.requestScannerUser()
            // With no user, ocrLeft is 0 and the level is FREE, so the limit dialog is shown.
            val ocrLeft: Int = user?.ocrLeft ?: 0
            val level: Int = user?.level ?: ScannerUserLevel.FREE.level
            // For free users, no quota left gives the limit dialog, and fewer left than selected
            // (e.g. 3 left, 5 picked) gives the insufficient dialog. Otherwise (e.g. 3 left, 3
            // picked) the consume dialog comes first.
            if (level == ScannerUserLevel.FREE.level) {
                if (ocrLeft <= 0) {
                    LimitReachedDialog(fragment.requireActivity(), LimitReachedDialog.Type.OCR, LimitReachedCallback(fragment)).show()
                } else if (ocrLeft < fragment.selectedImages.size) {
                    InsufficientOcrDialog(fragment.requireActivity(), DeletionCallback(fragment)).show()

                } else {
                    OcrConsumeDialog(fragment.requireActivity(), FolderSelectListener(fragment)).show()
                }
            } else {
                // Other levels skip the comparison with the selection size: any positive ocrLeft
                // opens the recognition list directly with the selected images.
                if (ocrLeft <= 0) {
                    val noOcrTime: String = fragment.requireActivity().getString(R.string.ocr_no_left_advanced_level)
                    AlertDialog.Builder(fragment.getHostActivity())
                        .setCancelable(true)
                        .setTitle(R.string.ocr_tip).setMessage(noOcrTime)
                        .setPositiveButton(R.string.ocr_confirm_btn, PreviewClickListener).create()
                        .show()
                } else {
                    OcrRecgListActivity.start(fragment.mActivity, fragment.selectedImages)
                }
            }
        }
    }
}
