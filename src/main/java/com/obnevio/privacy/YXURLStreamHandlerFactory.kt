/*
 * Serves http and https URLs through OkHttp and returns null for every other protocol, which makes
 * java.net.URL fall back to its default handlers. Each handler's openConnection goes to
 * createConnection, which returns null while the device has no accounts and the user has not
 * agreed to the privacy terms. In that state it registers a one-time receiver for the
 * USER_AGREE_PRIVACY broadcast that PrivacyDialog sends. When the broadcast arrives, userAgreed
 * becomes true and the receiver unregisters itself, and later calls return OkHttp-backed
 * HttpURLConnections. All connections derive from one lazily built OkHttpClient.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection

class YXURLStreamHandlerFactory : URLStreamHandlerFactory {

    /**
     * The client is built on the first allowed connection, and Kotlin's default lazy mode makes
     * that initialization synchronized.
     */
    private val okHttpClient: Lazy<OkHttpClient> = lazy { OkHttpClient.Builder().build() }

    private val client: OkHttpClient
        get() = okHttpClient.value

    @Volatile
    private var userAgreed = false

    /**
     * receiverRegistered is only read and written inside the synchronized registerAgreeReceiver.
     */
    private var receiverRegistered = false

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        if (protocol != "http" && protocol != "https") return null
        return object : URLStreamHandler() {

            override fun openConnection(url: URL): URLConnection? {
                return createConnection(url, null)
            }

            /**
             * A null or explicit proxy is passed straight to the per-connection client. In OkHttp,
             * a null proxy means the default ProxySelector is used.
             */
            override fun openConnection(url: URL, proxy: Proxy): URLConnection? {
                return createConnection(url, proxy)
            }

            /**
             * protocol here is the captured factory argument, which can only be http or https
             * because other protocols got no handler.
             */
            override fun getDefaultPort() = when (protocol) {
                "http" -> 80
                "https" -> 443
                else -> throw AssertionError()
            }

        }
    }

    // No connection is handed out until there is an account or the user has agreed to the privacy terms
    private fun createConnection(url: URL, proxy: Proxy?): HttpURLConnection? {
        // In this state the handler's openConnection returns null, so URL.openConnection callers
        // receive null rather than a connection.
        if (ServiceLocator.accountManager().hasAccounts().not() && userAgreed.not()) {
            registerAgreeReceiver()
            return null
        }

        // newBuilder shares the base client's connection pool and dispatcher while letting each
        // connection carry its own proxy.
        return when (url.protocol) {
            "http" -> OkHttpURLConnection(url, client.newBuilder().proxy(proxy).build())
            "https" -> OkHttpsURLConnection(url, client.newBuilder().proxy(proxy).build())
            else -> throw IllegalArgumentException("Unexpected protocol: " + url.protocol)
        }
    }

    @Synchronized
    private fun registerAgreeReceiver() {
        // The flag is set inside the synchronized method, so concurrent refused connections
        // register only one receiver.
        if (receiverRegistered) return
        receiverRegistered = true
        val yxPrivacyAgreeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                userAgreed = true
                val appContext = Evernote.getAppContext()
                // The receiver unregisters after the first broadcast. userAgreed never returns to
                // false, and receiverRegistered stays true, so the receiver is never registered
                // again.
                appContext.unregisterReceiver(this)
            }
        }
        val filter = IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY")
        val appContext = Evernote.getAppContext()
        appContext.registerReceiver(yxPrivacyAgreeReceiver, filter)
    }

}
