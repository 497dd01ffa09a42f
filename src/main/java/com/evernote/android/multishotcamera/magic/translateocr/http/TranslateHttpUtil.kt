/*
 * Holds the request keys, scenario name, endpoint path and app-type code used by translation
 * requests, plus two helpers: one takes the service URL from the active or default account and
 * falls back to the default base URL when it is null, and one prepares an OkHttp builder.
 */
package com.evernote.android.multishotcamera.magic.translateocr.http

import app.net.endpoints.EndpointUrls
import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object TranslateHttpUtil {
    const val APP_TYPE = "app_type"
    const val USER_AGENT = "User-Agent"
    const val AUTH_TOKEN = "auth"
    const val SCENARIO_NAME_TRANSLATE = "translation"
    const val LANGUAGE = "language"
    const val TEXT_COMPLETION_STREAM = "/third/ai-gateway/text-completion-stream"
    const val SCANNER_APP_TYPE = 4

    fun getServiceUrl(): String {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() ?: EndpointUrls.getBaseUrl()
    }

    /**
     * Returns a new, unbuilt builder on each call with a one-minute connect timeout and ten-minute
     * read and write timeouts.
     */
    fun getOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS)
    }
}
