/*
 * Shows one OCR result in an editable text field and lets the user copy it to the clipboard or
 * save it as a note through BottomSaveDialog. onCreate reads the image and the batch flag from the
 * arguments, onActivityCreated sets up the toolbar and footer buttons, and onResume fills the
 * field from the image. The batch flag decides where leaving goes: batch mode finishes the
 * activity, otherwise the toolbar arrow and the back key both route to the note history screen.
 * Saving first copies the edited text back into the image, so later fills show the edits.
 */
package com.obnevio.library.ocr.recognize

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.logging.LogForest
import com.evernote.util.ToastUtils
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.ocr.recognize.OnBackPressListener
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.connector.IAppOcrConnector
import com.obnevio.library.ocr.connector.IAppOcrConnector.OcrServiceProvider
import com.obnevio.library.ocr.router.OcrNoteHistoryRouter
import com.obnevio.scannable.R
import app.AppContext

class OcrRecgDetailFragment : BaseFragment(), View.OnClickListener, OnBackPressListener {

    /**
     * Set in onAttach by casting the context, so the fragment can only be hosted by
     * OcrRecgDetailActivity; any other host throws ClassCastException.
     */
    private lateinit var mActivity: Activity

    private var ocrImage: OcrImage? = null

    /**
     * Starts true, but onCreate overwrites it with getBoolean whenever arguments exist, which
     * yields false if EXTRA_OCR_IS_BATCH is absent.
     */
    private var isBatch = true

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolBar = requireView().findViewById<View>(
            R.id.ocr_toolbar
        ) as Toolbar
        toolBar.title = mActivity.getString(R.string.ocr_detail_title)
        toolBar.setNavigationIcon(R.drawable.ic_back_blue)
        toolBar.setNavigationOnClickListener {
            if (isBatch) {
                mActivity.finish()
            } else {
                OcrNoteHistoryRouter.jump(mActivity)
            }
        }

        // 隐藏右上角按钮
        val tvRightBtn = requireView().findViewById<TextView>(
            R.id.ocr_toolbar_right_btn
        )
        tvRightBtn.visibility = View.GONE

        val btnCopy = requireView().findViewById<TextView>(
            R.id.ocr_footer_btn_copy
        )
        btnCopy.visibility = View.VISIBLE
        val divider = requireView().findViewById<View>(
            R.id.ocr_footer_divider
        )
        divider.visibility = View.VISIBLE
        val btnSave = requireView().findViewById<TextView>(
            R.id.ocr_footer_btn_save
        )
        btnSave.visibility = View.VISIBLE

        requireView().findViewById<TextView>(
            R.id.ocr_footer_btn_copy
        ).setOnClickListener(this)
        requireView().findViewById<TextView>(
            R.id.ocr_footer_btn_save
        ).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mActivity = context as OcrRecgDetailActivity
    }

    override fun onBackPressed(): Boolean {
        // Consumes the back press only outside batch mode while the fragment is added, after
        // jumping to the note history screen; in every other case it returns false.
        return if (isAdded && !isBatch) {
            OcrNoteHistoryRouter.jump(mActivity)
            true
        } else {
            false
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.ocr_footer_btn_copy -> {
                //点击复制到剪切板按钮埋点
                if (OcrServiceProvider.getOcrConnector() == null) {
                    OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
                }
                // The tracking event is sent before the copy is attempted, so it is recorded even
                // when copying fails.
                OcrServiceProvider.getOcrConnector()!!.trackEvent(
                    "scannable",
                    "copy_to_clipboard",
                    "file_scan_ocr_result",
                    null
                )

                val context: Context = mActivity
                val content = requireView().findViewById<EditText>(
                    R.id.ocr_detail_text
                ).text.toString()
                // Any exception from looking up the clipboard service, casting it or setting the
                // clip is logged and turned into the failure toast instead of propagating.
                val isCopySuccess = try {
                    val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Label", content))
                    true
                } catch (e: Exception) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "copyTextToClipboard: $e")
                    }
                    false
                }
                if (isCopySuccess) {
                    ToastUtils.show(R.string.ocr_toast_copy_success, android.widget.Toast.LENGTH_SHORT)
                } else {
                    ToastUtils.show(R.string.ocr_toast_copy_fail, android.widget.Toast.LENGTH_SHORT)
                }
            }

            R.id.ocr_footer_btn_save -> {
                //点击保存按钮埋点
                if (OcrServiceProvider.getOcrConnector() == null) {
                    OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
                }
                OcrServiceProvider.getOcrConnector()!!.trackEvent(
                    "scannable",
                    "click_save_to_yxbj_button",
                    "file_scan_ocr_result",
                    null
                )

                // The current field text, including user edits, is written into ocrImage first, so
                // both the saved note and later onResume fills use the edited version.
                ocrImage?.text = requireView().findViewById<EditText>(
                    R.id.ocr_detail_text
                ).text.toString()

                // With no image from the arguments, tapping save still sends the tracking event
                // but opens no dialog.
                if (ocrImage != null) {
                    val ocrImages = ArrayList<OcrImage>()
                    ocrImages.add(ocrImage!!)

                    BottomSaveDialog(mActivity, ocrImages).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Missing keys leave ocrImage null and isBatch false.
            ocrImage = it.getParcelable("EXTRA_OCR_ONE_IMG")
            isBatch = it.getBoolean("EXTRA_OCR_IS_BATCH")
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "OcrRecgDetailFragment text=" + ocrImage?.text)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ocr_fragment_recg_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 延迟填充数据
     */
    override fun onResume() {
        super.onResume()
        // Without an image the field keeps whatever the layout defines.
        val finalOcrImage = ocrImage ?: return
        // The text is set in a Runnable posted to the field, so it runs after onResume returns;
        // the view is looked up again inside because it may be gone by then. Each resume rewrites
        // the field from ocrImage, replacing any edits not yet saved.
        view?.findViewById<EditText?>(R.id.ocr_detail_text)?.post {
            view?.findViewById<EditText?>(R.id.ocr_detail_text)?.setText(finalOcrImage.text)
        }
    }
}
