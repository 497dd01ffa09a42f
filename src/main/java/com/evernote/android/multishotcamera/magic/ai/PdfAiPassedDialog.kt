/*
 * Shows a dialog whose action button stays disabled until the agreement checkbox is checked;
 * pressing the button dismisses the dialog, saves the checkbox state under
 * PrefKeys.PDF_AI_DISCLAIMER_AGREED and then calls the optional callback. onCreate centers the
 * window at wrap-content size, then initView wires the close icon, checkbox and button. After
 * that, initDisclaimer turns the agreement title inside the disclaimer string into a colored link
 * to the terms page. Each interaction is tracked under one analytics category.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.evernote.PrefKeys
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

class PdfAiPassedDialog(
    val activity: Activity,
    private val callback: (() -> Unit)?
) : AlertDialog(activity, R.style.PdfAiPassedDialog) {
    companion object {
        /**
         * Titles searched for in the localized disclaimer text; each one found becomes a link, and
         * if neither appears the text stays plain.
         */
        private const val DISCLAIMER_ZH = "《印象AI用户协议》"
        private const val DISCLAIMER_EN = "印象AI User Agreement"
    }

    /**
     * Kept as a field because the checkbox listener is set before this button is looked up and
     * reads it only when the box changes later.
     */
    private var experienceTv: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_openpdfai_passed)
        window?.let {
            it.setGravity(Gravity.CENTER)
            val attrs = it.attributes
            attrs.width = WindowManager.LayoutParams.WRAP_CONTENT
            attrs.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = attrs
        }
        // Outside taps and back both dismiss the dialog without calling the callback or sending
        // the close tracking event.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        initView()
        initDisclaimer()
        trackEvent("apply_success_show")
    }

    private fun getDisclaimerCS(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(p0: View) {
                PdfAiApolloUtil.launchInnerWeb(context, "https://www.app.example/legal/tos/ai/")
            }
        }
    }

    private fun initDisclaimer() {
        val disclaimerTv: TextView? = findViewById(R.id.tv_disclaimer)
        val ssb = SpannableStringBuilder()
        ssb.append(context.resources.getString(R.string.md_openpdf_ai_apply_success_disclaimer))

        // indexOf returns -1 when a title is absent, which the >= 0 checks below rely on.
        val startIndex = ssb.indexOf(DISCLAIMER_ZH)
        val startIndexEn = ssb.indexOf(DISCLAIMER_EN)
        val colorInt = ContextCompat.getColor(activity.applicationContext, R.color.accent_blue)
        val fcsZh = ForegroundColorSpan(colorInt)

        if (startIndex >= 0) {
            // Each title gets its own ClickableSpan from getDisclaimerCS, so a tap on either opens
            // the terms page through PdfAiApolloUtil.launchInnerWeb.
            ssb.setSpan(
                getDisclaimerCS(),
                startIndex,
                startIndex + DISCLAIMER_ZH.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                fcsZh,
                startIndex,
                startIndex + DISCLAIMER_ZH.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if (startIndexEn >= 0) {
            ssb.setSpan(
                getDisclaimerCS(),
                startIndexEn,
                startIndexEn + DISCLAIMER_EN.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.setSpan(
                fcsZh,
                startIndexEn,
                startIndexEn + DISCLAIMER_EN.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // The base text color is set explicitly, so only the title ranges carry the accent color.
        disclaimerTv?.setTextColor(
            ContextCompat.getColor(
                activity.applicationContext,
                R.color.primary_text
            )
        )
        disclaimerTv?.text = ssb
        // LinkMovementMethod passes taps to the ClickableSpan; without it the link is drawn but
        // does nothing when tapped.
        disclaimerTv?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initView() {
        val exitTv = findViewById<AppCompatImageView>(R.id.tv_exit)
        exitTv?.setOnClickListener {
            this.dismiss()
            trackEvent("click_close")
        }

        val disclaimerCb = findViewById<AppCompatCheckBox>(R.id.cb_disclaimer)
        // The button's enabled and clickable state follows the checkbox, and only checking the box
        // is tracked.
        disclaimerCb?.setOnCheckedChangeListener { _, isChecked ->
            experienceTv?.isEnabled = isChecked
            experienceTv?.isClickable = isChecked
            if (isChecked) {
                trackEvent("statement_click")
            }
        }

        experienceTv = findViewById<Button>(R.id.tv_experience)
        experienceTv?.setOnClickListener {
            trackEvent("use_ai_click")
            this.dismiss()
            // Dismisses first, then saves the checkbox state and calls the callback, so the
            // callback runs with the dialog already closing.
            PrefKeys.PDF_AI_DISCLAIMER_AGREED.setValue(disclaimerCb?.isChecked ?: false)
            callback?.invoke()
        }

        // The starting state matches the checkbox, so the button is disabled unless the box is
        // already checked.
        experienceTv?.isEnabled = disclaimerCb?.isChecked ?: false
        experienceTv?.isClickable = disclaimerCb?.isChecked ?: false
    }

    private fun trackEvent(action: String) {
        TrackingHelper.trackEvent(
            "ai_apply_success",
            action,
            ""
        )
    }
}
