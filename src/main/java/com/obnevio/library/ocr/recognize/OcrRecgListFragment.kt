/*
 * Shows the images passed in the fragment arguments as a list, runs OCR on them and lets the user
 * select, retry and edit the results. onCreate copies the images, records their paths in the same
 * order and decodes any missing thumbnails. onActivityCreated then builds the toolbar and adapter
 * and starts recognition of the whole list. The adapter reports back through the Callback methods,
 * which keep mSelectedImages, the toolbar button and the save button in step. A nonzero status
 * from a retry goes to checkOcrQuota, which either hands it to OcrStatusHandler or shows one of
 * two dialogs that are created once and then reused.
 */
package com.obnevio.library.ocr.recognize

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.util.ToastUtils
import status.OcrStatus
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.recognize.OnBackPressListener
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.library.ocr.callback.OcrCallback
import com.obnevio.library.ocr.connector.IAppOcrConnector.OcrConnectorFactory
import com.obnevio.library.ocr.connector.IAppOcrConnector.OcrConnectorHolder
import com.obnevio.library.ocr.dialog.QuotaDialog
import com.obnevio.library.ocr.manager.OcrRecognizeManager
import com.obnevio.library.ocr.manager.OcrStatusHandler
import com.obnevio.library.ocr.util.ActivityUtils
import com.obnevio.scannable.R
import lib.app.core.ApplicationHolder

/**
 * Must be attached to an OcrRecgListActivity, because onAttach casts its context to that type and
 * fails on any other host.
 */
class OcrRecgListFragment : BaseFragment(), OcrRecgListAdapter.Callback, OnBackPressListener {

    private lateinit var mActivity: Activity
    private lateinit var mAdapter: OcrRecgListAdapter
    /**
     * Images shown by the adapter, filled in onCreate from the "EXTRA_OCR_IMGS" argument;
     * positions here are the adapter positions used by onSelectionChanged.
     */
    private val mOcrImages: ArrayList<OcrImage> = ArrayList()
    private val mSelectedImages: ArrayList<OcrImage> = ArrayList()
    /**
     * Holds the file paths in the same order as mOcrImages, so an index found here also addresses
     * mOcrImages, as onRetryRequested relies on.
     */
    private val mImagePaths = ArrayList<String?>()
    /**
     * Both dialogs are kept after their first creation so that repeated quota failures show the
     * same dialog again rather than stacking new ones.
     */
    private var mOcrDialog: QuotaDialog? = null
    private var mNoLeftDialog: AlertDialog? = null
    private fun updateAdapter(images: List<OcrImage>) {
        mAdapter.setImages(images)
        mAdapter.notifyDataSetChanged()
    }

    private fun updateSelectAllButton() {
        // The label reads "unselect" as soon as one or more images are selected, and "select all"
        // only when none are.
        val resId = if (mSelectedImages.size > 0) R.string.ocr_toolbar_btn_unselect else R.string.ocr_toolbar_btn_select_all
        val textView = requireView().findViewById<TextView>(R.id.ocr_toolbar_right_btn)
        textView.text = getString(resId)
    }

    override fun onBindItem() {
        // 当所有图的状态不为识别中时，按钮可点击
        var allIdentifyTag = true
        for (image in mOcrImages) {
            if (image.status == OcrStatus.IDENTIFYING.value) {
                allIdentifyTag = false
            }
        }
        requireView().findViewById<TextView>(R.id.ocr_toolbar_right_btn).isEnabled = allIdentifyTag
        // The save button depends on mSelectedImages here, whereas onActivityCreated enables it
        // from each image's isSelected flag.
        requireView().findViewById<TextView>(R.id.btn_save_to_note).isEnabled = mSelectedImages.isNotEmpty()
    }

    override fun onRetryRequested(ocr: OcrImage) {
        // Recognizes just this one image; the returned object replaces the entry whose file path
        // matches, and results with an unknown path only trigger a redraw.
        OcrRecognizeManager.recognize(0, arrayListOf(ocr), object : OcrCallback<OcrImage>() {
            override fun <T> onResult(status: Int, data: T?) {
                (data as OcrImage?)?.let {
                    val imagePath = it.filePath
                    if (mImagePaths.contains(imagePath)) {
                        val ori = mImagePaths.indexOf(imagePath)
                        if (ori > -1) {
                            mOcrImages[ori] = it
                        }
                    }
                    mAdapter.setImages(mOcrImages)
                    mAdapter.notifyDataSetChanged()
                }
                // Status 0 needs no further handling; any other value goes through the quota
                // check.
                if (status != 0) {
                    checkOcrQuota(status)
                }
            }
        })
    }

    override fun onSelectionChanged(index: Int, isSelected: Boolean) {
        if (index in 0..mOcrImages.size) {
            if (isSelected) {
                // Adds the same object that sits in mOcrImages, so remove later finds it by
                // equality with that entry.
                mSelectedImages.add(mOcrImages[index])
            } else {
                mSelectedImages.remove(mOcrImages[index])
            }
            // Both the select-all label and the button states are refreshed after every change,
            // because either one can depend on the new selection count.
            updateSelectAllButton()
            onBindItem()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.ocr_toolbar)
        toolbar.title = mActivity.getString(R.string.ocr_detail_title)
        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        // The toolbar's navigation icon and right button share one listener class and are told
        // apart by the ids 0 and 1.
        toolbar.setNavigationOnClickListener(NavigationClickListener(0, this))
        requireView().findViewById<TextView>(R.id.ocr_toolbar_right_btn).text = mActivity.getString(R.string.ocr_toolbar_btn_select_all)
        requireView().findViewById<TextView>(R.id.ocr_toolbar_right_btn).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.ocr_toolbar_right_btn).setOnClickListener(NavigationClickListener(1, this))

        // initialize list view
        val layoutManager = LinearLayoutManager(mActivity)
        mAdapter = OcrRecgListAdapter(mActivity, this)
        mAdapter.setImages(mOcrImages)
        requireView().findViewById<RecyclerView>(R.id.ocr_identify_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.ocr_identify_list).adapter = mAdapter
        // Recognition starts on the full list once the adapter exists, so its results can be drawn
        // into the list.
        OcrRecognizeManager.recognize(0, mOcrImages, DeletionCallback(this))
        val selectedList = ArrayList<OcrImage>()
        for (image in mOcrImages) {
            if (image.isSelected) {
                selectedList.add(image)
            }
        }
        requireView().findViewById<TextView>(R.id.btn_save_to_note).isEnabled = selectedList.isNotEmpty()
        requireView().findViewById<TextView>(R.id.btn_save_to_note).setOnClickListener(FileCheckListener(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 2 carries an edited image under "EXTRA_OCR_ONE_IMG"; every other result
        // is ignored.
        if (resultCode == 2) {
            val ocr = data?.getParcelableExtra<Parcelable>("EXTRA_OCR_ONE_IMG") as OcrImage?
            ocr?.let {
                val newList = ArrayList<OcrImage>().apply {
                    addAll(mOcrImages)
                }
                var change = false
                // Looks for the first image with the same path but different text, copies the new
                // text onto it and stops there. If the text is unchanged, change stays false and
                // the adapter is not reset.
                for ((index, originOcr) in mOcrImages.withIndex()) {
                    if (TextUtils.equals(originOcr.filePath, it.filePath)
                            && !TextUtils.equals(originOcr.text, it.text)) {
                        originOcr.text = it.text
                        newList[index] = originOcr
                        change = true
                        break
                    }
                }
                if (change) {
                    updateAdapter(newList)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as OcrRecgListActivity
    }

    override fun onBackPressed(): Boolean {
        if (isAdded) {
            ActivityUtils.finish(mActivity)
        }
        // Always reports the press as handled; the activity is finished only while the fragment is
        // still added.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lists are cleared first so that a repeated onCreate does not append the images a
        // second time.
        mOcrImages.clear()
        mSelectedImages.clear()
        mImagePaths.clear()
        arguments?.apply {
            getParcelableArrayList<OcrImage>("EXTRA_OCR_IMGS")
                    ?.let {
                        mOcrImages.addAll(it)
                    }

            mOcrImages.forEach { ocr ->
                mImagePaths.add(ocr.filePath)
                if (null == ocr.thumbnail) {
                    val path = ocr.filePath
                    val dstWidth = ApplicationHolder.ApplicationProvider.get().resources.getDimensionPixelSize(R.dimen.ocr_thumbnail_width)
                    val dstHeight = ApplicationHolder.ApplicationProvider.get().resources.getDimensionPixelSize(R.dimen.ocr_thumbnail_height)
                    val options = BitmapFactory.Options()
                    // This first pass reads only the size. For an unreadable file outWidth and
                    // outHeight come back as -1, the ratio falls to 0 or below and inSampleSize
                    // stays 1.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(path, options)
                    options.inJustDecodeBounds = false
                    val srcHeight = options.outHeight
                    val srcWidth = options.outWidth

                    var inSampleSize = 1
                    // The smaller of the two integer ratios is used, so the decoded bitmap stays
                    // at least as large as the target on both sides. For example, a 4000x3000
                    // source with a 400x100 target gives 10 and 30, so the ratio is 10.
                    val ratio = if (srcWidth / dstWidth < srcHeight / dstHeight) {
                        srcWidth / dstWidth
                    } else {
                        srcHeight / dstHeight
                    }
                    // A ratio of 0 or 1 means the source is not larger than the target, so
                    // decoding stays at full size.
                    if (ratio > inSampleSize) {
                        inSampleSize = ratio
                    }
                    options.inSampleSize = inSampleSize
                    val bmp = BitmapFactory.decodeFile(path, options)
                    // Crops and scales the bitmap to the exact thumbnail size, and the recycle
                    // option frees the intermediate bitmap.
                    ocr.thumbnail = ThumbnailUtils.extractThumbnail(bmp, dstWidth, dstHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.ocr_fragment_recg_list, container, false)
    }

    private fun checkOcrQuota(businessStatus: Int) {
        if (null == OcrConnectorHolder.getConnector()) {
            // Creates the connector on first use, which requires the application object to
            // implement OcrConnectorFactory.
            OcrConnectorHolder.setConnector((ApplicationHolder.ApplicationProvider.get() as OcrConnectorFactory).createConnector())
        }
        val user = OcrConnectorHolder.getConnector()!!.getScannerUser()
        // The dialogs below are shown only for a known user with exactly zero recognitions left; a
        // missing user or any other count goes to the generic status handler.
        if (null == user || user.ocrLeft != 0) {
            OcrStatusHandler.handleStatus(activity!!, businessStatus, mOcrImages, true)
            return
        }

        // Advanced-level users with no quota left get a plain notice, and every other level gets
        // the quota dialog.
        if (user.level == ScannerUserLevel.ADVANCED.level) {
            val alertMessage = requireActivity().getString(R.string.ocr_no_left_advanced_level)
            if (null == mNoLeftDialog) {
                mNoLeftDialog = AlertDialog.Builder(activity)
                        .setCancelable(true)
                        .setTitle(R.string.ocr_tip)
                        .setMessage(alertMessage)
                        .setPositiveButton(R.string.ocr_confirm_btn) { _, _ ->
                        }
                        .show()
            } else if (!mNoLeftDialog!!.isShowing) mNoLeftDialog!!.show()
            return
        }
        if (null == mOcrDialog) {
            mOcrDialog = QuotaDialog(requireActivity(), QuotaDialog.Type.OCR, QuotaDialogListener(this))
            mOcrDialog!!.show()
        } else if (!mOcrDialog!!.isShowing) mOcrDialog!!.show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showSaveDialog() {
        val selectedList = ArrayList<OcrImage>()
        // The selection is read from each image's isSelected flag, not from mSelectedImages.
        for (image in mOcrImages) {
            if (image.isSelected) {
                selectedList.add(image)
            }
        }
        // With nothing selected, a toast asks the user to pick an item instead of opening the save
        // dialog.
        if (selectedList.size > 0) {
            BottomSaveDialog(mActivity, selectedList).show()
        } else {
            ToastUtils.show(R.string.ocr_toast_please_select_one_item, android.widget.Toast.LENGTH_SHORT)
        }
    }
}
