/*
 * Fetches four new-user promo results from a remote service and publishes each on its own
 * LiveData. Each public method launches a coroutine in viewModelScope. On the IO dispatcher it
 * builds a string parameter map, reads the active account's auth token and the default user agent,
 * and calls the matching service method. The reply is logged and posted to its LiveData. Any
 * thrown error is only logged, so observers see no new value on failure. The methods share no
 * state besides these fields and need no call order.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.util.ServiceLocator
import app.net.http.UserAgentInterceptor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest

class PromoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Each field holds the latest reply of one request, filled only by the method of matching
     * name. Null is posted when the service object itself is null.
     */
    val inviteeInfo = MutableLiveData<GetInviteeInfoResp>()
    val invitation = MutableLiveData<GetInvitationResp>()
    val invite = MutableLiveData<InviteResp>()
    val assignRedemptionCodeResp = MutableLiveData<AssignRedemptionCodeResp>()

    /**
     * Only delegates to the superclass. Pending requests stop because viewModelScope is cancelled
     * when the model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
    }

    /**
     * Sends only serviceType "0", the value every request here carries.
     */
    fun loadInviteeInfo() {
        viewModelScope.launch {
            try {
                // The token lookup and network call run off the main thread, and their value comes
                // back to this coroutine as resp.
                val resp = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "serviceType" to "0"
                    )
                    val logger = LogForest
                    // The message string is built only inside this check, so nothing is formatted
                    // when INFO logging is off.
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "inviteInfo params: $params")
                    }
                    // A missing token becomes an empty string, so the request is still sent rather
                    // than skipped.
                    val authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                    // With the safe call, a null service makes the whole block return null without
                    // throwing, and that null is then posted.
                    NewUserPromoRetrofit.newUserPromoService?.getInviteeInfo(authToken, userAgent, params)
                }
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "inviteInfo response: $resp")
                }
                // postValue hands delivery to the main thread. If two values are posted before
                // delivery, observers get only the last.
                inviteeInfo.postValue(resp)
            } catch (e: Throwable) {
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "inviteInfo error $e")
                }
            }
        }
    }

    /**
     * Unlike loadInviteeInfo, this request also sends clientType "1".
     */
    fun loadInvitation() {
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "serviceType" to "0",
                        "clientType" to "1"
                    )
                    val logger = LogForest
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "invitation params: $params")
                    }
                    val authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                    NewUserPromoRetrofit.newUserPromoService?.getInvitation(authToken, userAgent, params)
                }
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "invitation response: $resp")
                }
                invitation.postValue(resp)
            } catch (e: Throwable) {
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "invitation error $e")
                }
            }
        }
    }

    /**
     * The caller's code is passed through unchecked. An empty code still produces a request.
     */
    fun invite(invitationCode: String) {
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "invitationCode" to invitationCode,
                        "serviceType" to "0"
                    )
                    val logger = LogForest
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "invite params: $params")
                    }
                    val authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                    NewUserPromoRetrofit.newUserPromoService?.invite(authToken, userAgent, params)
                }
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "invite response: $resp")
                }
                // Posts to the invite LiveData field, not to this method, which shares its name.
                invite.postValue(resp)
            } catch (e: Throwable) {
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "invite error $e")
                }
            }
        }
    }

    /**
     * Sends the portfolio string with serviceType "0" and clientType "1". For example, portfolio
     * "A" yields {portfolio=A, serviceType=0, clientType=1}.
     */
    fun assignRedemptionCode(portfolio: String) {
        viewModelScope.launch {
            try {
                val resp = withContext(Dispatchers.IO) {
                    val params = mapOf(
                        "portfolio" to portfolio,
                        "serviceType" to "0",
                        "clientType" to "1"
                    )
                    val logger = LogForest
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "assignRedemptionCode params: $params")
                    }
                    val authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                    NewUserPromoRetrofit.newUserPromoService?.assignRedemptionCode(authToken, userAgent, params)
                }
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "assignRedemptionCode response: $resp")
                }
                // The reply goes to assignRedemptionCodeResp, the only field whose name differs
                // from its method.
                assignRedemptionCodeResp.postValue(resp)
            } catch (e: Throwable) {
                val logger = LogForest
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, "assignRedemptionCode error $e")
                }
            }
        }
    }

}
