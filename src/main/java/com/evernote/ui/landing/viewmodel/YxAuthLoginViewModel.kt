/*
 * Exchanges a login code for an authentication token by posting the code, consumer credentials and
 * device details to the SSO login endpoint with an MD5 signature. fetchYxToken builds and enqueues
 * the request, and TokenCallback turns the response into one call of the caller's lambda. A
 * missing token, a parse error or a transport failure is reported as an empty token with false.
 */
package com.evernote.ui.landing.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.evernote.client.EvernoteSession
import com.evernote.ui.helper.AppHelper
import app.net.endpoints.EndpointUrls
import callback.ResponseCallback
import http.HttpClient
import app.logging.LogForest
import org.json.JSONObject
import app.user.Md5Utils
import app.net.http.UserAgentInterceptor

class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The signed string joins the values in a fixed order with no separators, so changing any of
     * them or their position changes sn.
     */
    fun fetchYxToken(code:String, callback:(token:String,success:Boolean) -> Unit) {
        val androidId = AppHelper.getAndroidId()
        val description = AppHelper.getDeviceName()
        val consumerKey = EvernoteSession.getConsumerKey()
        val consumerSecret = EvernoteSession.getConsumerSecret()
        // Request signature over the login parameters
        val SN = Md5Utils.md5("${code}$consumerKey${consumerSecret}$androidId${description}bYe9696oqew69K23dq")
        HttpClient.getInstance().newRequest()
                .url("${EndpointUrls.getBaseUrl()}/third/auth/v1/sso/login")
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .param("code", code)
                .param("consumerKey",EvernoteSession.getConsumerKey())
                .param("consumerSecret",EvernoteSession.getConsumerSecret())
                .param("deviceIdentifier",androidId)
                .param("deviceDescription",description)
                .param("sn", SN)
                .enqueue(TokenCallback(callback))
    }

    /**
     * Wraps the caller's lambda so every outcome reaches it as a token plus a success flag.
     */
    class TokenCallback(private val callback:(token:String,success:Boolean) -> Unit) : ResponseCallback {
        override fun onFailure(code: Int, error: String) {
            // The lambda is notified before logging. The HTTP status code and error text are not
            // passed on to it.
            callback.invoke("",false)
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "YxAuthLoginViewModel getYxToken error :$error")
            }
        }

        override fun onSuccess(code: Int, response: String) {
            // This is set just before the lambda runs, so an exception thrown by the lambda does
            // not trigger a second invocation from the catch block.
            var delivered = false
            try {
                // optString gives an empty string when the key is absent, so a response without a
                // token takes the failure branch below.
                val authToken = JSONObject(response).optString("authenticationToken")
                delivered = true
                if(authToken.isNullOrEmpty()) {
                    callback.invoke("",false)
                } else {
                    callback.invoke(authToken, true)
                }
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "YxAuthLoginViewModel getYxToken response received")
                }
            } catch (e: Throwable) {
                // Malformed JSON, or an exception thrown from the callback itself, lands here; the
                // callback is invoked here only if it has not been invoked yet.
                if (!delivered) callback.invoke("",false)
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    e.printStackTrace()
                    LogForest.log(Log.ERROR, null, null, "YxAuthLoginViewModel getYxToken error :$e")
                }
            }
        }

    }


    companion object {

    }
}
