/*
 * Shows a centered, non-cancelable consent dialog whose body text contains two tappable agreement
 * labels, and reports the user's choice to a PrivacyListener. onCreate inflates the layout and
 * sizes the window. It then calls bindViews before setupContent, because setupContent writes into
 * mContent, which bindViews assigns. Agreeing stores an agreed flag and the config's version
 * number in preferences, while refusing stores nothing. Showing the dialog and tapping either
 * button or either label each send an analytics event under one shared category.
 */
package com.obnevio.selroria.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.obnevio.selroria.R
import com.obnevio.selroria.databinding.IdentityDialogPrivacyBinding
import identity.photo.config.PhotoConfig
import app.selroria.AnalyticsHelper
import app.selroria.PreferenceHelper
import app.selroria.ViewStyleUtils

class PrivacyDialog(context: Context, private val listener: PrivacyListener) :
    Dialog(context, R.style.identity_dialog_style), View.OnClickListener {

    private lateinit var mContent: TextView
    private lateinit var mAgree: TextView
    private lateinit var mRefuse: TextView
    /**
     * Read once at construction from the shared config holder. It fills both placeholders of the
     * content string and is also part of both labels, so a label can only be found in the text
     * when both use this same value.
     */
    private val appId: String = PhotoConfig.PhotoConfigHolder.obtain().getAppKey()
    /**
     * Builds the formatted body text, then finds each label by plain text search and lays a click
     * span and a color span over the same character range. The movement method set at the end is
     * what lets the ClickableSpans receive taps.
     */
    private fun setupContent() {
        val spb = SpannableStringBuilder()
        spb.append(
            context.resources.getString(
                R.string.identity_privacy_dialog_content,
                appId,
                appId
            )
        )
        val serviceAgreementClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                AnalyticsHelper.trackEvent(
                    category = "id_photo_compact",
                    action = "click_detail"
                )
                PhotoConfig.PhotoConfigHolder.obtain().init(context)
            }
        }
        val serviceAgreementColorSpan =
            ForegroundColorSpan(PhotoConfig.PhotoConfigHolder.obtain().getBackgroundValue(context))

        val privacyAgreementClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                AnalyticsHelper.trackEvent(
                    category = "id_photo_compact",
                    action = "click_detail"
                )
                PhotoConfig.PhotoConfigHolder.obtain().init(context)
            }
        }

        val privacyAgreementColorSpan =
            ForegroundColorSpan(PhotoConfig.PhotoConfigHolder.obtain().getBackgroundValue(context))
        // Each label is the start symbol, then appId, then the terms string, joined with no
        // separator; it must match the formatted content exactly for indexOf to find it.
        val serviceAgreementLabel =
            context.getString(R.string.identity_privacy_start_symbol) + appId + context.getString(
                R.string.identity_service_terms
            )
        val privacyAgreementLabel =
            context.getString(R.string.identity_privacy_start_symbol) + appId + context.getString(
                R.string.identity_privacy_terms
            )
        // indexOf returns -1 when a label is absent. The checks below use > 0, so a missing label
        // and a label starting at index 0 both get no spans. For example, a label found at 12 with
        // length 8 gets spans over [12, 20).
        val serviceAgreementClickStart = spb.indexOf(serviceAgreementLabel)
        val privacyAgreementClickStart = spb.indexOf(privacyAgreementLabel)
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the label out of the
        // span.
        if (serviceAgreementClickStart > 0) spb.setSpan(
            serviceAgreementClickSpan,
            serviceAgreementClickStart,
            serviceAgreementClickStart + serviceAgreementLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (serviceAgreementClickStart > 0) spb.setSpan(
            serviceAgreementColorSpan,
            serviceAgreementClickStart,
            serviceAgreementClickStart + serviceAgreementLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (privacyAgreementClickStart > 0) spb.setSpan(
            privacyAgreementClickSpan,
            privacyAgreementClickStart,
            privacyAgreementClickStart + privacyAgreementLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        if (privacyAgreementClickStart > 0) spb.setSpan(
            privacyAgreementColorSpan,
            privacyAgreementClickStart,
            privacyAgreementClickStart + privacyAgreementLabel.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        mContent.setText(spb)
        mContent.setMovementMethod(LinkMovementMethod.getInstance())
    }


    /**
     * Must run after setContentView, because before that findViewById finds nothing to assign to
     * these non-null fields.
     */
    private fun bindViews() {
        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)
        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)
    }

    /**
     * Dispatches on the clicked view's id, and any other id does nothing. On agree, the flag is
     * written before listener.agree() and the version after it, and dismiss comes last in both
     * branches.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.privacy_dialog_agree -> {
                AnalyticsHelper.trackEvent(
                    category = "id_photo_compact",
                    action = "click_yes"
                )
                PreferenceHelper.putBoolean("sp_identity_privacy_policy_is_agree", true)
                listener.agree()
                PreferenceHelper.putInt("latest_identity_photo_privacy_changed_version_code", PhotoConfig.PhotoConfigHolder.obtain().getVersion())
                dismiss()
            }

            R.id.privacy_dialog_refuse -> {
                AnalyticsHelper.trackEvent(
                    category = "id_photo_compact",
                    action = "click_no"
                )
                listener.refuse()
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.inflate<IdentityDialogPrivacyBinding>(
            LayoutInflater.from(
                context
            ), R.layout.identity_dialog_privacy, null, false
        )
        setContentView(binding.getRoot())
        window?.let {
            it.setGravity(Gravity.CENTER)
        }

        // Converts a 300dp width to pixels for this context's density; the height is set
        // separately to wrap the content.
        window?.attributes?.let {
            it.width = ViewStyleUtils.dpToPx(context, 300f)
        }

        window?.attributes?.let {
            it.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        // With both outside-touch and back-button cancel disabled, the dialog closes through the
        // buttons' dismiss calls.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        AnalyticsHelper.trackEvent(
            category = "id_photo_compact",
            action = "show"
        )
        bindViews()
        setupContent()
    }
}
