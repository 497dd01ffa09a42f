/*
 * Posts a one-click login token, together with the platform and the distribution channel, to the
 * verify endpoint on the current service host. It then stores the returned credentials and reports
 * the outcome on the default RxBus. handleVerifyToken is the entry point and calls
 * requestVerification on the calling thread. The credential fields are only written on one of two
 * exact success codes, so a failed attempt leaves the previous values readable through the public
 * getters.
 */
package solvavan

import channel.ChannelReader
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.HttpHelper
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.bean.SolvaVanEvent
import com.obnevio.scannable.bean.SolvaVanEventType
import com.obnevio.scannable.wxapi.WechatLoginPresenter
import com.obnevio.rxbus.RxBus
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Exchanges a one-click login verification token for login credentials and broadcasts the outcome
 * as a SolvaVanEvent.
 */
class SolvaVanVerifier {

    var authToken: String = ""
        private set

    var twoFactorEnabled: Boolean = false
        private set

    var twoFactorHint: String = ""
        private set

    private var currentTime: Long = 0L
    private var expiration: Long = 0L

    /**
     * Uses the active account's service host when an account exists, and the bootstrap host before
     * sign-in, each prefixed with the service scheme.
     */
    private fun getServerHost(): String {
        return if (ServiceLocator.accountManager().hasActiveAccount()) {
            EvernoteService.getServiceScheme() + ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceHost
        } else {
            EvernoteService.getServiceScheme() + BootstrapManager.getInstance().serviceHost
        }
    }

    /**
     * Any exception while building, signing or sending yields an empty JSONObject, so the caller
     * sees an empty responseCode instead of an error.
     */
    private fun requestVerification(token: String): JSONObject {
        try {
            val createLocalizedRequestBuilder: Request.Builder = HttpHelper.createLocalizedRequestBuilder(getServerHost() + "/third/auth/v1/cmpassport/verify")
            val jsonObject = JSONObject()
            jsonObject.put("verificationToken", token)
            jsonObject.put("platform", "ANDROID")
            jsonObject.put("referralCode", ChannelReader.getChannel(Evernote.getAppContext(), "No_Channel"))

            // Runs after the payload fields are set and before the object is serialized, so any
            // change it makes to jsonObject goes out in the body.
            WechatLoginPresenter.signRequest(jsonObject)
            val body: RequestBody =
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString())
            createLocalizedRequestBuilder.post(body)


            return HttpHelper.requestJson(createLocalizedRequestBuilder.build())
        } catch (e: Exception) {
            e.printStackTrace()
            return JSONObject()
        }
    }


    fun handleVerifyToken(token: String) {
        try {

            val jsonObject: JSONObject = requestVerification(token)

            val responseCode = jsonObject.optString("responseCode")
            // If loginSuccessResponseData is missing, the elvis fallbacks store an empty token,
            // false, and zero for both times.
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS" || responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val loginSuccessResponseData: JSONObject? = jsonObject.optJSONObject("loginSuccessResponseData")


                this.authToken = loginSuccessResponseData?.optString("authToken") ?: ""
                this.twoFactorEnabled = loginSuccessResponseData?.optBoolean("twoFactorEnabled") ?: false
                this.twoFactorHint = loginSuccessResponseData?.optString("twoFactorHint") ?: ""
                this.currentTime = loginSuccessResponseData?.optLong("currentTime") ?: 0L
                this.expiration = loginSuccessResponseData?.optLong("expiration") ?: 0L
            }

            val solvaVanEvent = SolvaVanEvent()

            // Matching is by case-insensitive suffix, so a code such as X_LOGIN_SUCCESS posts
            // LOGIN_SUCCESS without filling the credentials. A code ending in none of the four,
            // such as the empty one from a failed request, keeps SolvaVanEvent's default type.
            if (responseCode.endsWith("LOGIN_SUCCESS",true)) {
                solvaVanEvent.type = SolvaVanEventType.LOGIN_SUCCESS
            } else if (responseCode.endsWith("REGISTRY_SUCCESS",true)) {
                solvaVanEvent.type = SolvaVanEventType.REGISTRY_SUCCESS
            } else if (responseCode.endsWith("LOGIN_FAILED",true)) {
                solvaVanEvent.type = SolvaVanEventType.LOGIN_FAILED
            } else if (responseCode.endsWith("REGISTRY_FAILED",true)) {
                solvaVanEvent.type = SolvaVanEventType.REGISTRY_FAILED
            }

            // Reached on success and failure alike, so subscribers hear about both; only an
            // exception thrown earlier in the try skips the post.
            RxBus.getDefault().post(solvaVanEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
