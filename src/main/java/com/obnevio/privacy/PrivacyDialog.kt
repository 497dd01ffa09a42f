/*
 * A non-cancelable consent dialog for the service and privacy terms. onCreate binds the views and
 * then calls setupLinks. setupLinks turns the Chinese and English term titles inside a string
 * resource into pink clickable spans. When offline, a span opens PrivacyActivity with the bundled
 * text; otherwise it opens a browser on a URL that ServiceUrls builds from the chosen base URL.
 * Agreeing stores the consent flags and the agreed privacy version, then broadcasts
 * USER_AGREE_PRIVACY and starts app initialization. It then posts the dismissal, the listener's
 * agree call and a delayed version log. Refusing calls the listener and then ends the process.
 */
package com.obnevio.privacy

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.android.multishotcamera.R
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker
import com.evernote.constants.ServiceUrls
import com.evernote.ui.helper.AppHelper
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.ServiceLocator
import com.evernote.util.PromoManager
import config.ConfigManager
import app.logging.LogForest
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger
import app.selroria.PreferenceHelper
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers

class PrivacyDialog(context: Context, val listener: PrivacyAgreementListener,
private val refuseCount: Int) : Dialog(context, R.style.Base_Theme_Evernote_Light_Dialog), AnkoLogger, View.OnClickListener {

    private lateinit var mContent: TextView
    private lateinit var mAgree: TextView
    private lateinit var mRefuse: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        val window = window
        window?.setGravity(Gravity.CENTER)
        // Neither the back key nor an outside touch closes the dialog, so the user must press
        // agree or refuse.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // bindViews must come first, because setupLinks writes to mContent, and reading an unset
        // lateinit throws.
        bindViews()
        setupLinks()
    }

    private fun setupLinks() {
        // With accounts and a selected bootstrap profile, the profile's marketingUrl is the base.
        // Otherwise the landing_disclaimer_url config value is used, with the given default when
        // it is unset.
        val legalAgreementUrl: String =
            if (ServiceLocator.accountManager().hasAccounts() && BootstrapManager.getInstance().getSelectedProfile() != null) {
                val profile = BootstrapManager.getInstance().getSelectedProfile()!!
                val bootstrapSettings = profile.settings
                bootstrapSettings.marketingUrl
            } else {
                ConfigManager.getInstance().getValue("landing_disclaimer_url", "https://www.notes.example")
            }
        val builder = SpannableStringBuilder()
        builder.append(getContext().resources.getString(R.string.code_privacy_content))
        val url = legalAgreementUrl
        val termsSpan: ClickableSpan = object : ClickableSpan() {

            // The offline fallback opens PrivacyActivity with type 0, the bundled terms. Otherwise
            // the terms URL is logged at INFO when that tag is loggable and then opened with
            // ACTION_VIEW.
            override fun onClick(widget: View) {
                // Without network the bundled terms are shown instead of the web page
                if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())
                        && (!ServiceLocator.accountManager().hasActiveAccount()
                                || (ServiceLocator.accountManager().hasActiveAccount() && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()))) {
                    PrivacyActivity.start(getContext(), 0)
                    return
                }
                val scannableTermsUrl = ServiceUrls.scannableTermsUrl(url)
                // loggerTag is supplied by AnkoLogger, which this dialog implements.
                val log = loggerTag
                if (Log.isLoggable(log, Log.INFO)) {
                    Log.i(log, scannableTermsUrl?.toString() ?: "null")
                }
                val uri = Uri.parse(scannableTermsUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                getContext().startActivity(intent)
            }
        }
        // The terms and privacy spans each get their own color span, since one span object can
        // cover only one range in a Spannable.
        val termsColor: ForegroundColorSpan =
                ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bd_pink))
        // This mirrors termsSpan: offline it opens PrivacyActivity with type 1, the privacy text,
        // and online it uses the privacy URL built from the same base.
        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())
                        && (!ServiceLocator.accountManager().hasActiveAccount()
                                || (ServiceLocator.accountManager().hasActiveAccount() && ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()))) {
                    PrivacyActivity.start(getContext(), 1)
                    return
                }
                val scannableLegalPrivacyUrl = ServiceUrls.scannableLegalPrivacyUrl(url)
                val log = loggerTag
                if (Log.isLoggable(log, Log.INFO)) {
                    Log.i(log, scannableLegalPrivacyUrl?.toString() ?: "null")
                }
                val uri = Uri.parse(scannableLegalPrivacyUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                getContext().startActivity(intent)
            }
        }
        val privacyColor: ForegroundColorSpan =
                ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.bd_pink))
        // indexOf returns -1 for a missing title. The checks below require a value above 0, so a
        // title at the very start of the string also gets no span.
        val indexTermsChinese = builder.indexOf("服务条款")
        val indexPrivacyChinese = builder.indexOf("隐私条款")
        val indexTermsEnglish = builder.indexOf("Service Terms")
        val indexPrivacyEnglish = builder.indexOf("Privacy Terms")
        if (indexTermsChinese > 0) {
            // The 4 is the length of each Chinese title. For example, a title found at index 10 is
            // spanned from 10 to 14, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge
            // outside the span.
            builder.setSpan(termsSpan, indexTermsChinese, indexTermsChinese + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(termsColor, indexTermsChinese, indexTermsChinese + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (indexPrivacyChinese > 0) {
            builder.setSpan(privacySpan, indexPrivacyChinese, indexPrivacyChinese + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(privacyColor, indexPrivacyChinese, indexPrivacyChinese + 4,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // The 13 is the length of "Service Terms" and "Privacy Terms". Calling setSpan with a span
        // object that is already attached moves it, so if both the Chinese and English titles were
        // present, termsSpan and termsColor would stay only on the English one.
        if (indexTermsEnglish > 0) {
            builder.setSpan(termsSpan, indexTermsEnglish, indexTermsEnglish + 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(termsColor, indexTermsEnglish, indexTermsEnglish + 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (indexPrivacyEnglish > 0) {
            builder.setSpan(privacySpan, indexPrivacyEnglish, indexPrivacyEnglish + 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.setSpan(privacyColor, indexPrivacyEnglish, indexPrivacyEnglish + 13,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        mContent.text = builder
        // Without LinkMovementMethod, taps on the TextView are not delivered to the
        // ClickableSpans.
        mContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun bindViews() {
        mContent = findViewById(R.id.privacy_dialog_content)
        mAgree = findViewById(R.id.privacy_dialog_agree)
        mRefuse = findViewById(R.id.privacy_dialog_refuse)
        mAgree.setOnClickListener(this)
        mRefuse.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.privacy_dialog_agree -> {
                // On agreement the show count resets to 0.
                PrivacyPolicy.setShowCount(0)
                // With accounts, whether the active or default account is a China profile decides
                // which flag key is set. With no account, the first key is set.
                if (ServiceLocator.accountManager().hasAccounts()) {
                    if (ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().isChinaProfile()) {
                        PreferenceHelper.putBoolean("sp_privacy_policy_is_agree", true)
                    } else {
                        PreferenceHelper.putBoolean("sp_privacy_policy_is_agree_en", true)
                    }
                } else {
                    PreferenceHelper.putBoolean("sp_privacy_policy_is_agree", true)
                }
                // Records the privacy version from remote config, or 6 when it is unset, as the
                // one agreed to.
                PreferenceHelper.putInt("latest_privacy_changed_version_code",
                        ConfigManager.getInstance().getValue("latest_privacy_changed_version_code", 6))

                val appContext = Evernote.getAppContext() as Evernote
                // YXURLStreamHandlerFactory waits for this broadcast before it hands out network
                // connections to a device with no accounts.
                appContext.sendBroadcast(Intent("com.obnevio.action.USER_AGREE_PRIVACY"))
                EvernoteService.enqueueIntent(Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO"))
                appContext.initializeApp()
                // The returned tracker is discarded, so only the call's own effects matter here.
                Tracker.getInstance()
                PromoManager.getInstance(appContext).updateDeviceId()

                // Posting to the view defers dismissing and notifying the listener to a later
                // main-thread message, after this click handler has returned.
                v?.post {
                    dismiss()
                    listener.agree()
                    scheduleVersionLog()
                }
            }
            R.id.privacy_dialog_refuse -> {
                // The listener runs before System.exit(0) ends the process, so anything it starts
                // must finish synchronously.
                listener.refuse()
                dismiss()
                System.exit(0)
            }
        }
    }

    /**
     * Three seconds after agreement, this re-reads the version from config on an io thread and
     * stores it again, overwriting the value stored in onClick with whatever config holds then. It
     * then logs the agreed version at INFO.
     */
    private fun scheduleVersionLog() {
        Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe {
                    val privacyVersionInConfig = ConfigManager.getInstance().getValue("latest_privacy_changed_version_code", 6)
                    PreferenceHelper.putInt("latest_privacy_changed_version_code", privacyVersionInConfig)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "【privacy】当前同意隐私版本：$privacyVersionInConfig")
                    }
                }
    }

}
