/*
 * An activity where the user edits a watermark text of at most 14 characters, prefilled from the
 * value stored in MagicPref. Cancel finishes without setting a result. Done trims the text and,
 * when auditing is on (the default), rejects text containing either of two reserved resource
 * strings, then sends non-empty text to WaterMarkAuditor behind a progress dialog. Only a safe
 * verdict, an empty text or a disabled audit reaches exitWithResultData, which stores the text and
 * returns it with RESULT_OK. The fromPdf extra read in onCreate picks the tracking category for
 * every event.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import watermark.WaterMarkAuditor

open class MagicWaterMarkActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object {
        private const val EXTRA_FROM_PDF = "extra_from_pdf"
        private const val EXTRA_AUDIT_CONTENT = "extra_audit_content"
        /**
         * auditContent defaults to true, so callers that omit it get the audit; onCreate reads
         * both extras back with the same defaults.
         */
        fun getIntent(activity: Activity, fromPdf: Boolean, auditContent: Boolean = true): Intent {
            val intent = Intent(activity, MagicWaterMarkActivity::class.java)
            intent.putExtra(EXTRA_FROM_PDF, fromPdf)
            intent.putExtra(EXTRA_AUDIT_CONTENT, auditContent)
            return intent
        }
    }

    private var fromPdf = false
    private var mProgressDialog: Dialog? = null
    /**
     * Cancel sets no result, so the caller receives the default RESULT_CANCELED; each branch
     * tracks its click before leaving.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_input_cancel -> {
                trackEvent("click_cancel")
                finish()
            }
            R.id.amsc_input_complete -> {
                trackEvent("click_done")
                saveAndExit()
            }
        }
    }

    /**
     * Enforced through an InputFilter.LengthFilter, so typed or pasted text beyond 14 characters
     * is cut off.
     */
    private val WATERMARK_LENGTH_MAX = 14
    private var auditContent: Boolean = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.magic_water_mark_input_layout)
        findViewById<TextView>(ScannableR.id.amsc_input_cancel)?.setOnClickListener(this)
        findViewById<TextView>(ScannableR.id.amsc_input_complete)?.setOnClickListener(this)
        // Same key that exitWithResultData writes, so the field reopens with the last accepted
        // watermark; empty when nothing was saved yet.
        val oldWaterMark = MagicPref.getString(this, "WATER_MARK_CONTENT", "")
        findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.setText(oldWaterMark)
        findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(WATERMARK_LENGTH_MAX))
        showKeyboard()
        // Read before trackEvent("show") below, which needs fromPdf to choose its category.
        fromPdf = intent?.getBooleanExtra(EXTRA_FROM_PDF, false) ?: false
        auditContent = intent?.getBooleanExtra(EXTRA_AUDIT_CONTENT, true) ?: true
        trackEvent("show")
    }

    private fun saveAndExit() {
        // Trimmed, so whitespace-only input counts as empty and skips the audit; a missing view
        // also yields "".
        val newWaterMark = findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.text?.toString()?.trim() ?: ""
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - newWaterMark = $newWaterMark")
        }
        // With auditing off, any text is accepted, including the reserved strings.
        if (!auditContent) {
            exitWithResultData(newWaterMark)
            return
        }

        // The local check runs first, so text with a reserved string never reaches the network and
        // shows the same error as a failed audit.
        if (newWaterMark.contains(getString(R.string.amsc_evernote)) || newWaterMark.contains(getString(R.string.amsc_scannable))) {
            showWatermarkErrorTip(R.string.amsc_certificate_water_mark_error)
            return
        } else if (newWaterMark.isNotEmpty()) {
            // Both callbacks hide the dialog before acting, so it never stays over the error alert
            // or a finishing screen.
            showProgressDialog()
            WaterMarkAuditor(newWaterMark, object : WaterMarkCallback {
                override fun onSuccess(safe: Boolean) {
                    hideProgressDialog()
                    if (safe) {
                        exitWithResultData(newWaterMark)
                    } else {
                        showWatermarkErrorTip(R.string.amsc_certificate_water_mark_error)
                    }
                }

                override fun onError() {
                    hideProgressDialog()
                    // A failed request keeps the old stored value and shows the network error
                    // instead.
                    showWatermarkErrorTip(R.string.amsc_network_error)
                }

            }).submitAudit()
        } else {
            // Empty text is stored and returned as "", which clears the watermark for the caller.
            exitWithResultData(newWaterMark)
        }
    }

    /**
     * The only path that writes the preference and sets RESULT_OK; the text goes back under the
     * extra key "extra_watermark".
     */
    private fun exitWithResultData(newWaterMark: String) {
        // 保存水印内容
        MagicPref.setString(this, "WATER_MARK_CONTENT", newWaterMark)
        val intent = Intent()
        intent.putExtra("extra_watermark", newWaterMark)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Built new on each call and not cancelable by back or outside touches, so only
     * hideProgressDialog can close it during an audit.
     */
    private fun getProgressDialog(): ProgressDialog {
        val dialog = ProgressDialog(this)
        dialog.isIndeterminate = true
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage(getString(R.string.amsc_processing))
        dialog.setCancelable(false)
        return dialog
    }

    /**
     * The reference is cleared only after a showing dialog is dismissed.
     */
    private fun hideProgressDialog() {
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mProgressDialog = null
            }
        }
    }

    private fun showProgressDialog() {
        // No dialog is attached to a window that is finishing or destroyed.
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            mProgressDialog = getProgressDialog()
            mProgressDialog?.show()
        }
    }

    private fun showWatermarkErrorTip(stringResId: Int) {
        // Same guard, so an audit callback arriving while the screen closes shows nothing.
        if (isFinishing || isDestroyed) {
            return
        }
        AlertDialog.Builder(this).setCancelable(true)
                .setTitle(stringResId)
                .setPositiveButton(R.string.amsc_magic_ok) { dialog, _ -> dialog.dismiss() }
                .create().show()
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.clr_activity_bg), true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a progress dialog still showing when the activity goes away.
        hideProgressDialog()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    private fun trackEvent(action: String) {
        // Category is "pdf_input_watermark" when opened from the PDF flow, else "input_watermark";
        // the label is always empty.
        TrackingHelper.trackEvent(if (fromPdf) {
            "pdf_input_watermark"
        } else {
            "input_watermark"
        }, action, "")
    }

    /**
     * Returns early when the edit text is absent; any exception while focusing or showing the
     * keyboard is only logged at INFO.
     */
    private fun showKeyboard() {
        findViewById<EditText>(ScannableR.id.amsc_watermark_edittext) ?: return

        runCatching {
            findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.isFocusable = true
            findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.isFocusableInTouchMode = true
            findViewById<EditText>(ScannableR.id.amsc_watermark_edittext)?.requestFocus()

            val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(ScannableR.id.amsc_watermark_edittext), InputMethodManager.SHOW_IMPLICIT)
            // ALWAYS_VISIBLE also asks the window to show the keyboard when it gains focus, in
            // case showSoftInput had no effect yet.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - showKeyboard error $it")
            }
        }
    }
}
