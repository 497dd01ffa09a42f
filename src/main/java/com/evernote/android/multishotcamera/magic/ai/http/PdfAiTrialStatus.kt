/*
 * Fetches the user's AI request counter under the scanner app type and, on a success status, posts
 * the result on the default RxBus. The token, user agent and cached service are gathered first.
 * The call runs on the IO scheduler and is handled on the main thread.
 */
package com.evernote.android.multishotcamera.magic.ai.http

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseRespStatus
import com.evernote.android.multishotcamera.magic.ai.bean.AiRequestLimit
import com.evernote.android.multishotcamera.magic.ai.http.PdfAiApiService.Companion.SCANNER_APP_TYPE
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import app.net.http.UserAgentInterceptor
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class PdfAiTrialStatus {
    private val TAG = "PdfAiTrialStatus"

    private fun handleAiRequestLimit(data: AiRequestLimit?) {
        // Nothing is posted for a null body. A missing status or code falls back to UNKNOWN's
        // code, so a response is posted only when its code equals SUCCESS's.
        if (data == null) return
        //判断成功
        if (data.status?.code
                ?: AiParseRespStatus.UNKNOWN.code == AiParseRespStatus.SUCCESS.code
        ) {
            //发送广播 -> 允许解析
            com.obnevio.rxbus.RxBus.getDefault().postSticky(data)
        }
    }


    fun checkAiRequestLimit() {
        // Without a network the check is skipped and nothing is posted.
        if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
            return
        }
        //token
        val token = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken ?: ""
        //user-agent
        val userAgent = UserAgentInterceptor.getDefaultUserAgent()
        //retrofit
        val service = PdfAiRetrofit.getPdfAiService() ?: return
        // A missing auth token is sent as an empty header value. A failed request is only logged
        // and posts nothing.
        service.getAIRequestLimit(token, userAgent, SCANNER_APP_TYPE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { data ->
                    Log.i(TAG, "checkAiRequestLimit $data")
                    handleAiRequestLimit(data)
                },
                { error ->
                    Log.i(TAG, "checkAiRequestLimit error $error")
                }
            )
    }
}
