/*
 * Shows a full-screen dialog where the user edits a watermark text. The text is prefilled from
 * MagicPref. On confirm it is trimmed, optionally checked, stored under WATER_MARK_CONTENT and
 * passed to the listener. newInstance puts the PDF and audit flags into arguments and sets the
 * listener, and initUI reads the flags back once the view exists. With auditing on, a non-empty
 * text goes to WaterMarkAuditor behind a blocking progress dialog, and a refusal or network
 * failure shows an alert and leaves the dialog open for another try.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.WaterMarkCallback
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import watermark.WaterMarkAuditor
import com.obnevio.scannable.R as ScannableR

class MagicWaterMarkFragment : BaseFullScreenDialogFragment(), View.OnClickListener {

    companion object {
        private const val EXTRA_FROM_PDF = "extra_from_pdf"
        private const val EXTRA_AUDIT_CONTENT = "extra_audit_content"

        /**
         * @param fromPdf selects the PDF tracking category
         */
        fun newInstance(
            fromPdf: Boolean,
            auditContent: Boolean = true,
            listener: WaterMarkDialogListener
        ): MagicWaterMarkFragment {

            // The flags go into arguments, which the framework keeps across recreation, while the
            // listener is only stored in a field of this one instance.
            return MagicWaterMarkFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_FROM_PDF, fromPdf)
                    putBoolean(EXTRA_AUDIT_CONTENT, auditContent)
                }
                setListener(listener)
            }
        }
    }

    private var mListener: WaterMarkDialogListener? = null
    /**
     * Enforced by the LengthFilter attached in initUI; typing or pasting past 14 characters keeps
     * only the first 14.
     */
    private val WATERMARK_LENGTH_MAX = 14
    private var mProgressDialog: Dialog? = null
    /**
     * These are defaults until initUI reads the arguments. fromPdf picks the tracking category,
     * and auditContent decides whether saveAndExit runs the content checks.
     */
    private var fromPdf = false
    private var auditContent = true

    override fun onClick(v: View) {
        when (v.id) {
            ScannableR.id.amsc_input_cancel -> {
                trackEvent("click_cancel")
                exit()
            }
            ScannableR.id.amsc_input_complete -> {
                trackEvent("click_done")
                saveAndExit()
            }
            // Tapping the area around the card dismisses without saving and without a tracking
            // event, unlike cancel.
            ScannableR.id.watermark_container -> {
                exit()
            }
        }
    }

    /**
     * For example, with fromPdf true, "click_done" is tracked under pdf_input_watermark; otherwise
     * it is tracked under input_watermark.
     */
    private fun trackEvent(action: String) {
        TrackingHelper.trackEvent(
            if (fromPdf) "pdf_input_watermark" else "input_watermark",
            action,
            ""
        )
    }

    fun exit() {
        dismiss()
    }

    private fun saveAndExit() {
        // Falls back to an empty string when the view or field is missing, so "  Acme " becomes
        // "Acme" and a missing field becomes "".
        val newWatermark =
            view?.findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.text?.toString()
                ?.trim() ?: ""
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "newWaterMark = $newWatermark")
        }
        // With auditing off, any text, including an empty one, is saved and returned without the
        // resource check or the network audit.
        if (!auditContent) {
            exitWithResultData(newWatermark)
            return
        }
        // A text containing either of the two resource strings is rejected locally, before any
        // network call, with the same message a failed audit shows.
        if (newWatermark.contains(getString(R.string.amsc_evernote)) || newWatermark.contains(
                getString(
                    R.string.amsc_scannable
                )
            )
        ) {
            showWatermarkErrorTip(R.string.amsc_certificate_water_mark_error)
            return
        }
        // Only non-empty text is audited; an empty text is saved directly, which overwrites the
        // stored watermark with "".
        if (!newWatermark.isNullOrEmpty()) {
            // The progress dialog cannot be cancelled, so the user waits until one of the two
            // callbacks hides it.
            showProgressDialog()
            WaterMarkAuditor(
                newWatermark,
                object : WaterMarkCallback {
                    override fun onError() {
                        // Once the screen is recreated (a rotation), this fragment is detached; the
                        // recreated dialog keeps the text for the user to confirm again.
                        if (!isAdded) return
                        hideProgressDialog()
                        showWatermarkErrorTip(R.string.amsc_network_error)
                    }

                    // valid true saves and closes; false keeps this dialog open and shows the same
                    // error as the local check.
                    override fun onSuccess(valid: Boolean) {
                        if (!isAdded) return
                        hideProgressDialog()
                        if (valid) {
                            exitWithResultData(newWatermark)
                        } else {
                            showWatermarkErrorTip(R.string.amsc_certificate_water_mark_error)
                        }
                    }
                }).submitAudit()
        } else {
            exitWithResultData(newWatermark)
        }
    }

    /**
     * Persists before notifying, so the next initUI prefill matches what the listener received; a
     * null listener just skips the callback.
     */
    private fun exitWithResultData(newWatermark: String?) {
        MagicPref.setString(context, "WATER_MARK_CONTENT", newWatermark)
        mListener?.confirmWaterMark(newWatermark)
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // watermark input layout
        return inflater.inflate(R.layout.fragment_magic_water_mark, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        // dialog theme
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.cert_edit_dialog_style
        )
    }

    private fun initUI() {
        view?.findViewById<TextView>(ScannableR.id.amsc_input_cancel)?.setOnClickListener(this)
        view?.findViewById<TextView>(ScannableR.id.amsc_input_complete)?.setOnClickListener(this)
        view?.findViewById<RelativeLayout>(ScannableR.id.watermark_container)?.setOnClickListener(this)
        val sharedPrefWatermark =
            MagicPref.getString(context, "WATER_MARK_CONTENT", "")
        view?.findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.setText(sharedPrefWatermark)
        view?.findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(WATERMARK_LENGTH_MAX))
        // Unlike the safe calls above, !! throws if the layout has no edit field.
        view?.findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)!!.requestFocus()
        // The flags are read before trackEvent("show") so that this first event already uses the
        // right category.
        fromPdf = arguments?.getBoolean(EXTRA_FROM_PDF, false) ?: false
        auditContent = arguments?.getBoolean(EXTRA_AUDIT_CONTENT, true) ?: true
        trackEvent("show")
    }

    private fun showProgressDialog() {
        activity?.let {
            // No dialog is created for a finishing or destroyed activity; the field then stays
            // null and hideProgressDialog does nothing.
            if (it.isFinishing || it.isDestroyed) {
                return
            }
            it.runOnUiThread {
                mProgressDialog = getProgressDialog()
                mProgressDialog?.show()
            }
        }
    }

    private fun getProgressDialog(): ProgressDialog {
        return ProgressDialog(requireActivity()).apply {
            isIndeterminate = true
            setCanceledOnTouchOutside(false)
            setMessage(getString(R.string.amsc_processing))
            setCancelable(false)
        }
    }

    private fun hideProgressDialog() {
        // The field is cleared only after a showing dialog is dismissed; a null or already hidden
        // dialog is left as it is.
        if (mProgressDialog != null && mProgressDialog!!.isShowing) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
    }

    private fun showWatermarkErrorTip(msgId: Int) {
        // Without a context, as after detach, no alert appears.
        context?.let {
            // positive button text resource
            val dialog =
                AlertDialog.Builder(it).setCancelable(true).setTitle(msgId)
                    .setPositiveButton(R.string.amsc_confirm_btn)
                    { dialogInterface, _ ->
                        dialogInterface.dismiss()
                    }.create()
            dialog.show()
        }
    }

    fun setListener(listener: WaterMarkDialogListener) {
        mListener = listener
    }

    interface WaterMarkDialogListener {
        fun confirmWaterMark(text: String?)
    }
}
