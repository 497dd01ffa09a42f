/*
 * Sends watermark text to the active account's service for a blacklist audit and reports the
 * outcome through a WaterMarkCallback. submitAudit calls onError straight away when the network is
 * unreachable. Otherwise it posts the text with the account's auth token and calls onSuccess with
 * the reply's "content" flag, or onError on HTTP failure or unparseable JSON.
 */
package watermark

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.WaterMarkCallback
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator

import app.logging.LogForest

import org.json.JSONException
import org.json.JSONObject

import http.HttpClient
import callback.ResponseCallback

class WaterMarkAuditor(private val waterMark: String, private val waterMarkCallback: WaterMarkCallback) {
    fun submitAudit() {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            waterMarkCallback.onError()
            return
        }
        // The request goes to the audit path appended to the active or default account's service
        // URL, with the watermark in the "text" parameter.
        HttpClient.getInstance().post()
            .tag(
                this
            )
            .url(
                ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl + "/third/share/note/audit/blackList"
            )
            .addHeader("auth", authToken())
            .addParam("text", waterMark)
            .execute(object : ResponseCallback {
                override fun onFailure(statusCode: Int, errorInfoJson: String?) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "statusCode = $statusCode, error = $errorInfoJson")
                    }
                    waterMarkCallback.onError()
                }

                override fun onSuccess(statusCode: Int, responseJson: String?) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "statusCode = $statusCode, response = $responseJson")
                    }
                    val content = try {
                        // A null response becomes an empty string, which JSONObject rejects, so it
                        // ends in onError; valid JSON without "content" yields false.
                        JSONObject(responseJson ?: "").optBoolean("content", false)
                    } catch (e: JSONException) {
                        waterMarkCallback.onError()
                        return
                    }
                    waterMarkCallback.onSuccess(content)
                }
            })
    }

    /**
     * Returns an empty token when the network is unreachable or when reading the token throws, so
     * the request is then sent with an empty auth header.
     */
    fun authToken() = if (!AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
        try {
            ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    } else {
        ""
    }

    companion object Factory {

    }
}
