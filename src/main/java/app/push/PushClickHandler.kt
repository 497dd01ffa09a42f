package app.push

import android.content.Intent
import android.net.Uri
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import deeplink.DeepLinkHandler
import logging2.TagLogger

/**
 * Opens what a clicked push notification points at: its URI is resolved like any other deep
 * link, and nothing happens for a URI the app does not know.
 */
object PushClickHandler {
    private val LOG = TagLogger.forClass(PushClickHandler::class.java)

    @JvmStatic
    fun handleClickUri(uri: Uri) {
        val context = Evernote.getAppContext()
        val account = ServiceLocator.accountManager().activeOrDefault
        val intent = DeepLinkHandler.getIntentForDeepLink(account, context, uri.toString())
        if (intent == null) {
            LOG.info("handleClickUri - no target for $uri")
            return
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
