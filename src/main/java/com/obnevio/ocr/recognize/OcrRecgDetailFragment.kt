/*
 * Shows the text of one recognized OcrImage in an editable field, and lets the user copy it to the
 * clipboard or save it through OcrSaveNoteDialog. onCreate reads the image, the batch flag and the
 * entry flag from the fragment arguments. Those flags pick the tracking category and decide how
 * back behaves. onActivityCreated wires the toolbar and footer buttons on every creation, but
 * fills the editor only on a fresh start. In batch mode back closes the activity; otherwise a
 * confirmation dialog is shown and the back press is consumed.
 */
package com.obnevio.ocr.recognize

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.logging.LogForest
import app.ocr.util.DialogHelper
import app.ocr.util.ImageUtils
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.util.OcrTrackUtil
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.TrackingHelper

/**
 * 单个文本识别详情
 */
class OcrRecgDetailFragment : BaseFragment(), View.OnClickListener, OnBackPressListener {

    /**
     * Set in onAttach by casting the context, so this fragment must be attached to an
     * OcrRecgDetailActivity; any other host throws ClassCastException.
     */
    private lateinit var mActivity: Activity

    /**
     * 需要展示和编辑的文本
     */
    private var ocrImage: OcrImage? = null
    /**
     * 是否为主动拍摄OCR进入
     */
    private var isMainOcrEnter = false

    /**
     * Starts true, but initData overwrites it whenever arguments exist. getBoolean returns false
     * for a missing key, so a bundle without EXTRA_OCR_IS_BATCH turns it false, while a null
     * bundle leaves it true.
     */
    private var isBatch = true

    private fun setupHooks() {

    }

    /**
     * Makes the copy button, the save button and their divider visible, and routes both clicks to
     * onClick. requireView throws if there is no view yet, so this must run after onCreateView.
     */
    private fun bindFooterButtons() {
        requireView().findViewById<TextView>(ScannableR.id.ocr_footer_btn_copy).visibility = View.VISIBLE
        requireView().findViewById<View>(ScannableR.id.ocr_footer_divider).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ScannableR.id.ocr_footer_btn_save).visibility = View.VISIBLE
        requireView().findViewById<TextView>(ScannableR.id.ocr_footer_btn_copy).setOnClickListener(this)
        requireView().findViewById<TextView>(ScannableR.id.ocr_footer_btn_save).setOnClickListener(this)
    }

    private fun initToolbar() {
        val toolbar = view?.findViewById<View>(ScannableR.id.ocr_toolbar) as Toolbar
        toolbar.title = mActivity.getString(R.string.ocr_detail_title)

        toolbar.setNavigationIcon(R.drawable.ic_back_blue)
        toolbar.setNavigationOnClickListener { view -> onToolbarBackClick(view) }
    }

    /**
     * Tracks the click, then mirrors onBackPressed: batch mode closes the activity directly, and
     * single mode shows the confirmation dialog instead.
     */
    private fun onToolbarBackClick(view: View) {
        TrackingHelper.trackEvent(getTrackCategory(), "click_return", "")
        if (isBatch) {
            mActivity.finish()
        } else {
            DialogHelper.showOperationConfirm(mActivity)
        }
    }

    /**
     * 加载识别结果到编辑框中
     */
    private fun loadTextIntoEditor() {
        ocrImage?.apply {
            val editorTextView = this@OcrRecgDetailFragment.view?.findViewById<EditText>(ScannableR.id.ocr_detail_text) ?: return
            // Posting defers setText until the editor's queued work runs. This runs only on a
            // fresh start, so later edits in the editor are kept.
            editorTextView.post {
                setEditorText(this)
            }
        }
    }

    /**
     * Looks the editor up again when the posted task runs; if the view is gone by then, the safe
     * call makes this do nothing.
     */
    private fun setEditorText(image: OcrImage) {
        val editorTextView = view?.findViewById<EditText>(ScannableR.id.ocr_detail_text)
        editorTextView?.setText(image.text)
    }

    /**
     * Wraps the one image in a single-element list for the dialog. That list holds the same object
     * that onClick has just updated with the edited text. With no image, no dialog is shown.
     */
    private fun showSaveDialog() {
        val ocrImage = ocrImage ?: return
        val list = arrayListOf<OcrImage>(ocrImage)
        OcrSaveNoteDialog(mActivity, list, getTrackCategory()).show()
    }

    /**
     * The category depends only on isMainOcrEnter, so it is correct only after initData has run.
     */
    private fun getTrackCategory(): String {
        return OcrTrackUtil.getOcrSingleResultCategory(isMainOcrEnter)
    }

    /**
     * The log line fires only when INFO logging is enabled, and it prints the recognized text.
     */
    private fun initData() {
        arguments?.apply {
            ocrImage = getParcelable("EXTRA_OCR_ONE_IMG")
            isBatch = getBoolean("EXTRA_OCR_IS_BATCH")
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "OcrRecgDetailFragment text=${ocrImage?.text}")
            }
            isMainOcrEnter = getBoolean("is_main_ocr_enter", false)
        }
    }

    private fun initView() {
        initToolbar()
        setupHooks()
        bindFooterButtons()
    }

    /**
     * Text restored by EditText after recreation is not overwritten, because the editor is filled
     * only when savedInstanceState is null.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        if (savedInstanceState == null) {
            loadTextIntoEditor()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as OcrRecgDetailActivity
    }

    /**
     * Consumes the press only when the fragment is added and not in batch mode; returning false
     * leaves back to the caller's default handling.
     */
    override fun onBackPressed(): Boolean {
        if (isAdded && !isBatch) {
            DialogHelper.showOperationConfirm(mActivity)
            return true
        }
        return false
    }

    /**
     * A null view returns early. Copy takes the editor's current text, including any edits, not
     * the original recognition result.
     */
    override fun onClick(view: View?) {
        when (view?.id ?: return) {
            R.id.ocr_footer_btn_copy -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_copy_to_clipboard", "")
                ImageUtils.copyTextWithToast(mActivity,
                        requireView().findViewById<EditText>(ScannableR.id.ocr_detail_text).text.toString())
            }
            R.id.ocr_footer_btn_save -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_save_to_yxbj", "")
                // Writes the edited text back into ocrImage before the dialog opens, so the save
                // uses what the user sees. With no image, the assignment is skipped and
                // showSaveDialog shows nothing.
                ocrImage?.text = requireView().findViewById<EditText>(ScannableR.id.ocr_detail_text).text.toString()
                showSaveDialog()
            }
            else -> {
            }
        }
    }

    /**
     * initData must run first, because the category and the batch_ocr or single_ocr label both
     * come from the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initData()
        if (isBatch) {
            TrackingHelper.trackEvent(getTrackCategory(), "show", "batch_ocr")
        } else {
            TrackingHelper.trackEvent(getTrackCategory(), "show", "single_ocr")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ocr_fragment_detail, container, false)
    }

    override fun onResume() {
        super.onResume()
    }
}
