/*
 * Posts a verification token to the verify endpoint, stores login fields from a success response,
 * and broadcasts the outcome as a SolvaVanEvent on RxBus. handleVerifyToken drives the whole flow.
 * The getters reflect the last success response handled, and a failed or unknown response leaves
 * the earlier values in place.
 */
package solvavan

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.ServiceLocator
import com.evernote.util.HttpHelper
import com.obnevio.scannable.bean.SolvaVanEvent
import com.obnevio.scannable.bean.SolvaVanEventType
import com.obnevio.scannable.wxapi.WechatLoginPresenter

import com.obnevio.rxbus.RxBus


import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

import channel.ChannelReader

/**
 * 一键登录管理器，在获取验证 token 之后请求后台.
 *
 */
class SolvaVanManager {
    /**
     * These five fields change only on a success code and keep their initial defaults until then.
     */
    private var authToken = ""
    private var twoFactorEnabled = false
    private var twoFactorHint = ""
    private var currentTime = 0L
    private var expiration = 0L

    /**
     * Uses the current account's own service host when that account is invalidated, otherwise the
     * bootstrap host, and prefixes the service scheme in both cases.
     */
    private fun getCurrentHost(): String {
        return if (ServiceLocator.accountManager().getCurrentAccount().isInvalidated()) {
            EvernoteService.getServiceScheme() + ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceHost()
        } else {
            EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost()
        }
    }

    /**
     * Builds a JSON POST with the token, platform ANDROID and the channel as referralCode, then
     * returns the parsed reply. Any exception gives an empty JSONObject, which handleVerifyToken
     * maps to no known code.
     */
    private fun requestVerify(token: String): JSONObject {
        return try {
            val builder = HttpHelper.createLocalizedRequestBuilder(getCurrentHost() + "/third/auth/v1/cmpassport/verify")
            val obj = JSONObject()
            obj.put("verificationToken", token)
            obj.put("platform", "ANDROID")
            obj.put("referralCode", ChannelReader.getChannel(Evernote.getAppContext(), "No_Channel"))
            // Runs after every field is set and before serialization, so anything it adds to obj
            // ends up in the body.
            WechatLoginPresenter.signRequest(obj)
            builder.post(
                RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    obj.toString()
                )
            )
            val request = builder.build()
            HttpHelper.requestJson(request)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject()
        }
    }

    /**
     * 将 verifyToken 发送到后台校验，并根据 responseCode 发送一键登录结果事件.
     */
    fun handleVerifyToken(token: String) {
        try {
            val resp: JSONObject = requestVerify(token)
            val responseCode = resp.optString("responseCode")
            // Compared case-sensitively, unlike the case-insensitive event mapping below. For
            // example, "auth_success_login_success" posts LOGIN_SUCCESS without updating the
            // stored fields.
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS" ||
                responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val loginSuccessResponseData = resp.optJSONObject("loginSuccessResponseData")
                // If loginSuccessResponseData is missing, the elvis fallbacks reset all five
                // fields to their defaults.
                authToken = loginSuccessResponseData?.optString("authToken") ?: ""
                twoFactorEnabled = loginSuccessResponseData?.optBoolean("twoFactorEnabled") ?: false
                twoFactorHint = loginSuccessResponseData?.optString("twoFactorHint") ?: ""
                currentTime = loginSuccessResponseData?.optLong("currentTime") ?: 0
                expiration = loginSuccessResponseData?.optLong("expiration") ?: 0
            }
            // For any code outside the four below, the event keeps its default type and is still
            // posted.
            val event = SolvaVanEvent()
            if (responseCode.equals("AUTH_SUCCESS_LOGIN_SUCCESS", true)) {
                event.type = SolvaVanEventType.LOGIN_SUCCESS
            } else if (responseCode.equals("AUTH_SUCCESS_REGISTRY_SUCCESS", true)) {
                event.type = SolvaVanEventType.REGISTRY_SUCCESS
            } else if (responseCode.equals("LOGIN_FAILED", true)) {
                event.type = SolvaVanEventType.LOGIN_FAILED
            } else if (responseCode.equals("REGISTRY_FAILED", true)) {
                event.type = SolvaVanEventType.REGISTRY_FAILED
            }
            // Also reached for the empty reply from a failed request, so listeners get an event
            // for each call that reaches this point.
            RxBus.getInstance().post(event)
        } catch (e: Exception) {
            // An exception thrown before post means no event is sent, and the error is only
            // printed.
            e.printStackTrace()
        }
    }

    /**
     * Holds the token from the most recent success response, or its initial default if none has
     * arrived.
     */
    fun getAuthToken() = authToken

    fun getTwoFactorHint() = twoFactorHint

    fun isTwoFactorEnabled(): Boolean {
        return twoFactorEnabled
    }
}
