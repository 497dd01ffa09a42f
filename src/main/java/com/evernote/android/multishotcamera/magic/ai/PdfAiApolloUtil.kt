/*
 * Opens a URL inside the app and reads the config flag that decides whether the PDF AI feature is
 * shown; both are stateless calls on a singleton object.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.android.multishotcamera.magic.util.ReviewVersionUtil
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import config.ConfigManager
import deeplink.DeepLinkHandler

object PdfAiApolloUtil {

    private const val SHOW_PDF_AI = "scanner_show_pdf_ai"
    fun launchInnerWeb(context: Context?, url: String) {
        if (context == null) {
            return
        }
        // URLs that DeepLinkHandler recognizes are resolved through the deep-link handler for the
        // active or default account, and any other URL opens as a promo page in WebActivity. If
        // either path yields a null intent, nothing is started.
        val intent = if (DeepLinkHandler.isCommLink(url)) {
            DeepLinkHandler.getIntentForDeepLink(
                ServiceLocator.accountManager().activeOrDefault, context, url
            )
        } else {
            WebActivity.createPromoIntent(context, Uri.parse(url), null)
        }
        if (intent != null) {
            context.startActivity(intent)
        }
    }


    /**
     * determine whether pdf ai is displayed
     */
    fun showPdfAi(): Boolean {
        // A review build always hides the feature, whatever the config says; otherwise the config
        // value is used, with false as the fallback.
        if (ReviewVersionUtil.checkReviewVersion()) {
            return false
        }
        return ConfigManager.getInstance().getValue(SHOW_PDF_AI, false)
    }
}
