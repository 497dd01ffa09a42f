/*
 * Fetches pricing SKU lists and a user offer record from the account's service, and keeps each
 * result both in memory and in a preference. Each fetch wraps an asynchronous HTTP call in an
 * Observable that emits one string (the body, or an empty string on failure) and then completes. A
 * handler parses that string with Gson, stores it, and either posts the parsed object on RxBus or
 * passes it to a SkuCallback. Getters return the in-memory value and, when it is null, parse the
 * stored preference instead. When the raise-price flag is on, fetchSku is followed by a
 * normal-price fetch kept as the old SKU, and the promo-code fetch may first look up a code from
 * an invitation endpoint.
 */
package com.obnevio.scannable.indicator

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.magic.promo.GetInvitationResp
import com.evernote.android.multishotcamera.magic.promo.PromoRequest
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.SkuRequest
import app.logging.LogForest
import app.net.http.UserAgentInterceptor
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import io.reactivex.ObservableEmitter
import http.HttpClient
import callback.ResponseCallback
import pricing.PriceTier
import scanner.user.ScannerUserManager
import com.obnevio.library.ocr.bean.ScannerUserLevel
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import com.obnevio.rxbus.RxBus

/**
 * The companion object creates the single instance eagerly. The handlers write its fields from
 * RxJava io-scheduler threads, and the getters read them on whatever thread calls them.
 */
class ScannerSkuManager private constructor() {

    /**
     * Holds the latest standard SKU list. It is null until a fetch or a cache load fills it, and
     * it becomes null again when a fetch yields an empty body, because Gson parses an empty string
     * to null.
     */
    private var memberSku: MemberSkuResponse? = null
    /**
     * Holds the normal-price list. fetchSku fills it only when raisePrice is true, and
     * fetchScannerOldSku fills it on demand.
     */
    private var oldSku: MemberSkuResponse? = null
    /**
     * Holds the list priced with a promo code. Only handlePullNewUserSku and the cache load set
     * it.
     */
    private var pullNewUserSku: MemberSkuResponse? = null
    /**
     * Holds the offer record. Its two flags decide hasFreeTrialOrDiscount.
     */
    private var offerRecord: ScannerOfferRecord? = null
    /**
     * Holds the feature flag as read at the start of the most recent fetchSku. It stays false
     * until fetchSku first runs.
     */
    private var raisePrice = false
    /**
     * Gson needs reflected generic Type objects to deserialize. These are built once and reused by
     * every parse in the class.
     */
    private val offerRecordType: Type = object : TypeToken<ScannerOfferRecord>() {}.type
    private val memberSkuType: Type = object : TypeToken<MemberSkuResponse>() {}.type
    private val invitationType: Type = object : TypeToken<GetInvitationResp>() {}.type

    companion object {
        private val sharedInstance = ScannerSkuManager()

        @JvmStatic
        fun getInstance(): ScannerSkuManager = sharedInstance
    }

    /**
     * Returns an empty string when the network is unreachable or the account lookup throws. The
     * request is still sent, but with an empty auth header.
     */
    fun getAuthToken(): String {
        return if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            ""
        } else {
            try {
                ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }

    /**
     * Returns an empty string in the same two cases. The request URL then becomes just the path,
     * for example /third/scanner/scanner/app/memberSkuListV3.
     */
    fun getBaseUrl(): String {
        return if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            ""
        } else {
            try {
                ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        }
    }

    /**
     * Requests the SKU list at the price tier chosen by the feature flag. The result goes to
     * memberSku, the scannerSkuInfo preference and RxBus.
     */
    fun fetchSku() {
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            val skuRequest = SkuRequest()
            // The flag is read inside the Observable body on the io thread. The subscriber reads
            // raisePrice afterwards, so the follow-up old-SKU fetch uses this same value.
            raisePrice = FeatureConfig.isNuxRaisePriceShown()
            if (raisePrice) {
                skuRequest.multiVersionControl = PriceTier.RAISE_PRICE.type
            } else {
                skuRequest.multiVersionControl = PriceTier.NORMAL_PRICE.type
            }

            HttpClient.getInstance().newRequest().url("${getBaseUrl()}/third/scanner/scanner/app/memberSkuListV3")
                .header("auth", getAuthToken())
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .json(true)
                .body(Gson().toJson(skuRequest, SkuRequest::class.java))
                .enqueue(object : ResponseCallback {
                    override fun onFailure(code: Int, error: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - scannerSku failure $code, error = $error")
                        }
                        // A failure is turned into an empty string so that the success path
                        // handles it. handleSkuResponse then stores the empty string and memberSku
                        // ends up null.
                        emitter.onNext("")
                        emitter.onComplete()
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - scannerSku success $code, response = $response")
                        }
                        emitter.onNext(response ?: "")
                        emitter.onComplete()
                    }
                })
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .timeout(60 * 1000 * 1L, TimeUnit.SECONDS)
            .subscribe({
                // The raise-price list is stored and posted before the normal-price fetch starts.
                // That follow-up passes no callback, so its result is only visible through
                // getOldSku.
                handleSkuResponse(it)
                if (raisePrice) {
                    fetchScannerOldSku(null)
                }
            }, {
                // This path runs only if something throws while the request is being built inside
                // the Observable, or if the timeout fires. Nothing is stored in that case.
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - fetchScannerSku error $it")
                }
            })
    }

    /**
     * Always requests the normal price tier, whatever the feature flag says. The parsed result is
     * stored as oldSku and passed to the callback.
     */
    fun fetchScannerOldSku(callback: SkuCallback?) {
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            val skuRequest = SkuRequest()
            skuRequest.multiVersionControl = PriceTier.NORMAL_PRICE.type

            HttpClient.getInstance().newRequest().url("${getBaseUrl()}/third/scanner/scanner/app/memberSkuListV3")
                .header("auth", getAuthToken())
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .json(true)
                .body(Gson().toJson(skuRequest, SkuRequest::class.java))
                .enqueue(object : ResponseCallback {
                    override fun onFailure(code: Int, error: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - scannerOldSku failure $code, error = $error")
                        }
                        emitter.onNext("")
                        emitter.onComplete()
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - scannerOldSku success $code, response = $response")
                        }
                        emitter.onNext(response ?: "")
                        emitter.onComplete()
                    }
                })
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .timeout(60 * 1000 * 1L, TimeUnit.SECONDS)
            .subscribe({
                // The callback gets null when the body was empty. If parsing throws,
                // handleOldSkuResponse logs the error and does not call the callback.
                handleOldSkuResponse(it, callback)
            }, {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - fetchOldScannerSku error $it")
                }
            })
    }

    /**
     * Resolves a promo code and then fetches the SKU list for it. With no code given, it first
     * asks the invitation endpoint for one. In every case it finishes in requestPullNewUserSku.
     */
    fun fetchPullNewUserSku(promoCode: String?, callback: SkuCallback?) {
        if (promoCode.isNullOrEmpty()) {
            Observable.create<String> { emitter: ObservableEmitter<String> ->
                val authToken = ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: ""
                val promoRequest = PromoRequest()
                HttpClient.getInstance().newRequest().url("${getBaseUrl()}/third/user-growup/v1/getInvitation")
                    .header("auth", authToken)
                    .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                    .json(true)
                    .body(Gson().toJson(promoRequest, PromoRequest::class.java))
                    .enqueue(object : ResponseCallback {
                        override fun onFailure(code: Int, error: String?) {
                            emitter.onNext("")
                            emitter.onComplete()
                        }

                        override fun onSuccess(code: Int, response: String?) {
                            try {
                                // Picks the first prize whose serviceLevel matches the user's
                                // level, using the FREE level when there is no user. For example,
                                // with prizes at levels A then B and the user at level B, the code
                                // is B's prizeContent. With no match or no list, the fixed code
                                // below is used.
                                val resp = Gson().fromJson<GetInvitationResp?>(response, invitationType)
                                val list = resp?.invitation?.prizes
                                val user = ScannerUserManager.getInstance().getScannerUser()
                                val level = user?.level ?: ScannerUserLevel.FREE.level
                                // Falls back to the default promo code when no prize matches the user's level
                                val promoCode =
                                    list?.firstOrNull { it.serviceLevel == level }?.prizeContent
                                        ?: "31cd353b2dbaf68a098164cd13ff673a"
                                emitter.onNext(promoCode)
                                emitter.onComplete()
                            } catch (e: Throwable) {
                                emitter.onNext("")
                                emitter.onComplete()
                            }
                        }
                    })
            }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .timeout(60 * 1000 * 1L, TimeUnit.SECONDS)
                .subscribe({
                    // Receives either the resolved code or an empty string.
                    requestPullNewUserSku(it, callback)
                }, {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "magic - handlePromoCode error $it")
                    }
                })
        } else {
            // A code supplied by the caller skips the invitation lookup entirely.
            requestPullNewUserSku(promoCode, callback)
        }

    }

    /**
     * Requests the raise-price tier with the promo code attached. The parsed list is stored as
     * pullNewUserSku and passed to the callback.
     */
    private fun requestPullNewUserSku(promoCode: String?, callback: SkuCallback?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - pullNewUserSku promoCode $promoCode")
        }
        // With no code there is nothing to ask for, so the callback gets null at once and no
        // request is made.
        if (promoCode.isNullOrEmpty()) {
            callback?.onResult(null)
            return
        }
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            val skuRequest = SkuRequest()
            skuRequest.multiVersionControl = PriceTier.RAISE_PRICE.type
            skuRequest.promoCode = promoCode

            HttpClient.getInstance().newRequest().url("${getBaseUrl()}/third/scanner/scanner/app/memberSkuListV3")
                .header("auth", getAuthToken())
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .json(true)
                .body(Gson().toJson(skuRequest, SkuRequest::class.java))
                .enqueue(object : ResponseCallback {
                    override fun onFailure(code: Int, error: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - pullNewUserSku failure $code, error = $error")
                        }
                        emitter.onNext("")
                        emitter.onComplete()
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - pullNewUserSku success $code, response = $response")
                        }
                        emitter.onNext(response ?: "")
                        emitter.onComplete()
                    }
                })
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .timeout(60 * 1000 * 1L, TimeUnit.SECONDS)
            .subscribe({
                // An empty body from a failed request is parsed to null and passed to the callback
                // as null.
                handlePullNewUserSku(it, callback)
            }, {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - pullNewUserSku error $it")
                }
            })
    }

    /**
     * Fetches the user's offer record. Unlike the SKU requests, it sends no body and no User-Agent
     * header. The parsed record goes to offerRecord, the scannerOfferRecordInfo preference and
     * RxBus.
     */
    fun fetchOfferRecord() {
        Observable.create<String> { emitter: ObservableEmitter<String> ->
            HttpClient.getInstance().newRequest().url("${getBaseUrl()}/third/scanner/scanner/app/userOfferRecord/get")
                .header("auth", getAuthToken())
                .enqueue(object : ResponseCallback {
                    override fun onFailure(code: Int, error: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - offerRecord $code, error = $error")
                        }
                        emitter.onNext("")
                        emitter.onComplete()
                    }

                    override fun onSuccess(code: Int, response: String?) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - offerRecord $code, response = $response")
                        }
                        emitter.onNext(response ?: "")
                        emitter.onComplete()
                    }
                })
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
            .timeout(60 * 1000 * 1L, TimeUnit.SECONDS)
            .subscribe({
                // An empty body from a failure is stored and parsed to null, so
                // hasFreeTrialOrDiscount then returns false.
                handleOfferRecord(it)
            }, {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - offerRecord error $it")
                }
            })
    }

    /**
     * The raw string is saved before parsing. The preference therefore keeps the body even when
     * parsing throws, in which case memberSku keeps its previous value.
     */
    private fun handleSkuResponse(response: String) {
        try {
            PrefKeys.scannerSkuInfo.setValue(response)
            memberSku = Gson().fromJson(response, memberSkuType)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - memberSkuResponse $memberSku")
            }
            // Only a non-null result is posted, so RxBus subscribers for MemberSkuResponse hear
            // nothing after an empty body.
            memberSku?.let { RxBus.getDefault().post(it) }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - handleSkuResponse error $e")
            }
        }
    }

    /**
     * Works like handleSkuResponse but writes the old-SKU preference and field. Instead of posting
     * to RxBus, it hands the result to the optional callback.
     */
    private fun handleOldSkuResponse(response: String, callback: SkuCallback?) {
        try {
            PrefKeys.scannerOldSkuInfo.setValue(response)
            oldSku = Gson().fromJson(response, memberSkuType)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - oldPriceMemberSkuResponse $oldSku")
            }
            callback?.onResult(oldSku)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - handleOldSkuResponse error $e")
            }
        }
    }

    /**
     * Works like the other handlers. If parsing fails, it still calls the callback with null.
     */
    private fun handlePullNewUserSku(response: String, callback: SkuCallback?) {
        try {
            PrefKeys.pullNewUserSkuInfo.setValue(response)
            pullNewUserSku = Gson().fromJson(response, memberSkuType)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - pullNewUserSkuResponse $pullNewUserSku")
            }
            callback?.onResult(pullNewUserSku)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - handlePullNewUserSku error $e")
            }
            callback?.onResult(null)
        }
    }

    /**
     * Saves the raw offer record, parses it, and posts a non-null record on RxBus. A parse failure
     * is logged and leaves offerRecord unchanged.
     */
    private fun handleOfferRecord(response: String) {
        try {
            PrefKeys.scannerOfferRecordInfo.setValue(response)
            offerRecord = Gson().fromJson(response, offerRecordType)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - scannerOfferRecord $offerRecord")
            }
            offerRecord?.let { RxBus.getDefault().post(it) }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - handleOfferRecord error $e")
            }
        }
    }

    /**
     * Loads from the preference only while the field is null. A successful fetch or load then
     * serves later calls from memory.
     */
    fun getMemberSku(): MemberSkuResponse? {
        if (memberSku == null) {
            memberSku = loadCachedSku()
        }
        return memberSku
    }

    /**
     * Uses the same lazy fallback, reading the old-SKU preference.
     */
    fun getOldSku(): MemberSkuResponse? {
        if (oldSku == null) {
            oldSku = loadCachedOldSku()
        }
        return oldSku
    }

    /**
     * Uses the same lazy fallback, reading the promo-code SKU preference.
     */
    fun getPullNewUserSku(): MemberSkuResponse? {
        if (pullNewUserSku == null) {
            pullNewUserSku = loadCachedPullNewUserSku()
        }
        return pullNewUserSku
    }

    /**
     * Returns null for a missing or empty stored value. Malformed JSON throws inside the try and
     * also gives null, so callers never see a parse exception.
     */
    private fun loadCachedSku(): MemberSkuResponse? {
        val result: MemberSkuResponse? = try {
            val storedKey = PrefKeys.scannerSkuInfo.getValue()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached sku info = $storedKey")
            }
            if (!TextUtils.isEmpty(storedKey)) {
                Gson().fromJson<MemberSkuResponse>(storedKey, memberSkuType)
            } else {
                null
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached sku error $e")
            }
            null
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - cached sku = $result")
        }
        return result
    }

    /**
     * Does the same as loadCachedSku for the scannerOldSkuInfo preference.
     */
    private fun loadCachedOldSku(): MemberSkuResponse? {
        val result: MemberSkuResponse? = try {
            val storedKey = PrefKeys.scannerOldSkuInfo.getValue()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached oldSku info = $storedKey")
            }
            if (!TextUtils.isEmpty(storedKey)) {
                Gson().fromJson<MemberSkuResponse>(storedKey, memberSkuType)
            } else {
                null
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached oldSku error $e")
            }
            null
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - cached oldSku = $result")
        }
        return result
    }

    /**
     * Does the same as loadCachedSku for the pullNewUserSkuInfo preference.
     */
    private fun loadCachedPullNewUserSku(): MemberSkuResponse? {
        val result: MemberSkuResponse? = try {
            val storedKey = PrefKeys.pullNewUserSkuInfo.getValue()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached pullNewUserSku info = $storedKey")
            }
            if (!TextUtils.isEmpty(storedKey)) {
                Gson().fromJson<MemberSkuResponse>(storedKey, memberSkuType)
            } else {
                null
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached pullNewUserSku error $e")
            }
            null
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - cached pullNewUserSku = $result")
        }
        return result
    }

    /**
     * Kept private because only hasFreeTrialOrDiscount reads the offer record.
     */
    private fun getOfferRecordInternal(): ScannerOfferRecord? {
        if (offerRecord == null) {
            offerRecord = loadCachedOfferRecord()
        }
        return offerRecord
    }

    /**
     * Does the same as loadCachedSku, but parses a ScannerOfferRecord from scannerOfferRecordInfo.
     */
    private fun loadCachedOfferRecord(): ScannerOfferRecord? {
        val result: ScannerOfferRecord? = try {
            val storedKey = PrefKeys.scannerOfferRecordInfo.getValue()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached offerRecord info = $storedKey")
            }
            if (!TextUtils.isEmpty(storedKey)) {
                Gson().fromJson<ScannerOfferRecord>(storedKey, offerRecordType)
            } else {
                null
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - cached offerRecord error $e")
            }
            null
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - cached offerRecord $result")
        }
        return result
    }

    /**
     * Reports the flag captured by the last fetchSku. clearCache does not reset it.
     */
    fun isRaisePrice(): Boolean {
        return raisePrice
    }

    /**
     * Each flag counts only when it equals exactly 1. For example, androidFreeTrail 0 with
     * androidFirstDiscount 1 gives true, a value of 2 gives false, and a missing record gives 0
     * and 0, so false.
     */
    fun hasFreeTrialOrDiscount(): Boolean {
        val freeTrial = getOfferRecordInternal()?.androidFreeTrail ?: 0
        val firstDiscount = getOfferRecordInternal()?.androidFirstDiscount ?: 0
        return freeTrial == 1 || firstDiscount == 1
    }

    /**
     * Both the fields and the preferences are cleared. If only the fields were cleared, the
     * getters would reload the old values from the preferences.
     */
    fun clearCache() {
        memberSku = null
        oldSku = null
        pullNewUserSku = null
        offerRecord = null
        PrefKeys.scannerSkuInfo.clear()
        PrefKeys.scannerOldSkuInfo.clear()
        PrefKeys.pullNewUserSkuInfo.clear()
        PrefKeys.scannerOfferRecordInfo.clear()
    }

    /**
     * Receives a parsed SKU list, or null when no list could be obtained. It is called on an
     * io-scheduler thread.
     */
    interface SkuCallback {
        fun onResult(sku: MemberSkuResponse?)
    }
}
