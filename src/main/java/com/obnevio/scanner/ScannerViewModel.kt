/*
 * Fetches membership SKUs and gift task settings from the active account's service over HTTP,
 * filters them, and publishes the results through LiveData. requestMemberSkus posts a JSON
 * request, and on success picks one of three handlers based on the current scanner user's level
 * and the requested price tier. Each SKU handler parses the body with Gson, keeps the unfiltered
 * list in originalSkuDetails, narrows skuDetails, clears defaultSelected and posts to
 * memberSkuResponses. fetchAssignTaskConfig follows the same request path, and its handler drops
 * gift SKUs that lack typed gift info before posting to assignTaskSkuConfigs.
 */
package com.obnevio.scanner

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.client.AppAccountInfo
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scanner.gift.GiftManager
import com.obnevio.scanner.model.AssignTaskSkuConfig
import com.obnevio.scanner.model.EntityBean
import com.obnevio.scanner.model.GetAssignTaskConfigResponse
import com.obnevio.scanner.model.GiftSkuInfo
import com.obnevio.scanner.model.GiftType
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuOrder
import com.obnevio.scanner.model.SkuRequest
import com.obnevio.scanner.request.GetAssignTaskConfigRequestParams
import app.logging.LogForest
import app.common.support.MoshiProvider
import app.net.http.UserAgentInterceptor
import config.ConfigManager
import http.HttpClient
import callback.ResponseCallback
import pricing.PriceTier
import scanner.user.ScannerUserManager

class ScannerViewModel @JvmOverloads constructor(application: Application) : AndroidViewModel(application) {
    /**
     * Set only after a response parses and is filtered; a failed request or parse shows a toast
     * and leaves the last value unchanged.
     */
    val memberSkuResponses = MutableLiveData<MemberSkuResponse>()
    private val entityBeans = MutableLiveData<ArrayList<EntityBean>>()
    /**
     * Fixed allow-list for advanced users: handleAdvancedSkuList returns SKUs in this order, not
     * the server's, and drops every other code.
     */
    private val scannerSkuCodes = arrayListOf("SCANNER_VIP_RE_815110303202",
            "SCANNER_VIP_RE_815131203202",
            "SCANNER_VIP_12mon_RE_317142303202")
    /**
     * Holds the config list after gift SKU cleanup; nothing is posted when the response is null or
     * has no config entries.
     */
    val assignTaskSkuConfigs = MutableLiveData<List<AssignTaskSkuConfig>>()

    /**
     * Example: "SCANNER_VIP_12mon_RE_317142303202" splits into 5 parts, so it is true;
     * "SCANNER_VIP_1year_425192212202" splits into only 4, so it is true only because of the exact
     * match below.
     */
    private fun isRaisePriceProductCode(productCode: String) =
            when {
                productCode == "SCANNER_VIP_1year_425192212202" -> true
                productCode.split("_").size > 4 -> true
                else -> false
            }

    /**
     * Same part-count test as above but without the exact-code case, so a four-part code is never
     * matched here.
     */
    private fun isMultiPartProductCode(productCode: String) =
            productCode.split("_").size > 4

    /**
     * Default path: a non-empty remote SKU order config decides both which SKUs are shown and
     * their order; otherwise codes are filtered by their shape.
     */
    private fun handleMemberSkuList(response: String) {
        try {
            val resp = Gson().fromJson(response, MemberSkuResponse::class.java)
            // Filtering below assigns new lists to skuDetails, so the full server list stays
            // reachable here, though the entries themselves are shared.
            resp.originalSkuDetails = resp.skuDetails
            val scannerSkuOrderStr = ConfigManager.getInstance().getValue("android_scanner_payment_sku_order", "")
            if (scannerSkuOrderStr.isNotEmpty()) {
                // Keep only the configured SKUs, in the configured order
                val skuOrder = Gson().fromJson(scannerSkuOrderStr, SkuOrder::class.java)
                val result = arrayListOf<SkuDetail>()
                // Walking the config list gives config order; codes missing from the response are
                // skipped, and a code listed twice adds the same SkuDetail twice.
                skuOrder.productCodeList.forEach { e ->
                    resp.skuDetails.firstOrNull { it.productCode == e.productCode }?.let {
                        result.add(it)
                    }
                }
                // If no configured code matches, the shown list becomes empty.
                resp.skuDetails = result
            } else if (scannerSkuOrderStr.isEmpty()) {
                // Without config, only multi-part codes are kept, and only if at least one exists;
                // otherwise the full server list is left as is.
                val multiPartProducts = resp.skuDetails.filter {
                    isMultiPartProductCode(it.productCode)
                }
                if (multiPartProducts.isNotEmpty())
                    resp.skuDetails = ArrayList(multiPartProducts)
            }
            // Entries are shared with originalSkuDetails, so clearing the preselection also clears
            // it there.
            resp.skuDetails.forEach {
                it.defaultSelected = false
            }
            memberSkuResponses.postValue(resp)
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "memberSkuList error: $throwable")
            }
            ToastUtils.showLong(R.string.no_network_connection_try_again)
        }
    }

    /**
     * Same flow as handleMemberSkuList, but it orders by raisePriceRecurringList and falls back to
     * isRaisePriceProductCode when the config is empty or that list is empty.
     */
    private fun handleRaisePriceSkuList(response: String) {
        try {
            val resp = Gson().fromJson(response, MemberSkuResponse::class.java)
            resp.originalSkuDetails = resp.skuDetails
            var needDefaultFilter = true
            val scannerSkuOrderStr = ConfigManager.getInstance()
                    .getValue("android_scanner_payment_sku_order", "")
            if (scannerSkuOrderStr.isNotEmpty()) {
                val skuOrder = Gson().fromJson<SkuOrder>(scannerSkuOrderStr, SkuOrder::class.java)
                // An empty raise-price list leaves needDefaultFilter true, so the shape filter
                // still runs.
                if (skuOrder.raisePriceRecurringList.isNotEmpty()) {
                    val result = arrayListOf<SkuDetail>()
                    skuOrder.raisePriceRecurringList.forEach { e ->
                        resp.skuDetails.firstOrNull { it.productCode == e.productCode }
                                ?.let {
                                    result.add(it)
                                }
                    }
                    resp.skuDetails = result
                    needDefaultFilter = false
                }
            }
            if (needDefaultFilter) {
                val multiPartProducts = resp.skuDetails.filter {
                    isRaisePriceProductCode(it.productCode)
                }
                if (multiPartProducts.isNotEmpty())
                    resp.skuDetails = ArrayList(multiPartProducts)
            }
            resp.skuDetails.forEach { it.defaultSelected = false }
            memberSkuResponses.postValue(resp)
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "memberSkuList error: $throwable")
            }
            ToastUtils.showLong(R.string.no_network_connection_try_again)
        }
    }

    /**
     * Remote order config is ignored here; the result may be empty if none of scannerSkuCodes
     * appear in the response.
     */
    private fun handleAdvancedSkuList(response: String) {
        try {
            val resp = Gson().fromJson(response, MemberSkuResponse::class.java)
            resp.originalSkuDetails = resp.skuDetails
            val result = arrayListOf<SkuDetail>()
            scannerSkuCodes.forEach { sku ->
                resp.skuDetails.firstOrNull { sku == it.productCode }?.let {
                    result.add(it)
                }
            }
            resp.skuDetails = result
            resp.skuDetails.forEach { it.defaultSelected = false }
            memberSkuResponses.postValue(resp)
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "memberSkuList error: $throwable")
            }
            ToastUtils.showLong(R.string.no_network_connection_try_again)
        }
    }

    private fun handleAssignTaskSkuConfig(response: String) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, "handleGiftSkuConfig $response")
        }
        try {
            val resp = MoshiProvider.moshi
                .adapter(GetAssignTaskConfigResponse::class.java)
                .fromJson(response)
            val configList = resp?.data?.config
            // Returns early without posting, so observers keep any earlier value.
            if (resp == null || configList.isNullOrEmpty()) {
                if (LogForest.isLoggable(3, null)) {
                    LogForest.log(3, null, null, "assignTaskSkuConfig response is null or empty")
                }
                return
            }
            // Loaded once per response and searched for each gift SKU of every config entry.
            val giftSkuInfoList = GiftManager.loadSkuInfos()
            configList.forEach {
                // Keep only gift SKUs with known, typed gift info
                val giftSkuList = arrayListOf<String>()
                val validGiftSkuInfoList = arrayListOf<GiftSkuInfo>()
                // Keeps giftSkus and giftSkuInfoList aligned index by index. Example: [A, B, C]
                // where A is typed, B is UNKNOWN and C has no info gives giftSkus [A] and infoList
                // [infoA].
                it.giftSkus.forEach { sku ->
                    giftSkuInfoList.firstOrNull {
                        sku == it.giftSku
                    }?.let { giftSkuInfo ->
                        if (giftSkuInfo.type != GiftType.UNKNOWN) {
                            giftSkuList.add(sku)
                            validGiftSkuInfoList.add(giftSkuInfo)
                        }
                    }
                }
                it.giftSkus = giftSkuList
                it.giftSkuInfoList = validGiftSkuInfoList
            }
            // Posts the same entry objects, changed in place above.
            assignTaskSkuConfigs.postValue(configList)
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "assignTaskSkuConfig error: $throwable")
            }
        }
    }

    fun fetchAssignTaskConfig() {
        // Uses the active account or the default one; a null auth token is sent as an empty
        // header.
        val accountInfo = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
        val requestParams = GetAssignTaskConfigRequestParams("uniteMember-20230324")
        HttpClient.getInstance().post()
                .url(accountInfo.serviceUrl + "/third/scanner/scanner/getAssignTaskConfig")
                .addHeader("auth", accountInfo.authToken ?: "")
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .jsonContent(true)
                .content(Gson().toJson(requestParams, GetAssignTaskConfigRequestParams::class.java))
                .enqueue(object : ResponseCallback {
                    // Request failure is only logged; assignTaskSkuConfigs is not updated.
                    override fun onFailure(statusCode: Int, error: String) {
                        if (LogForest.isLoggable(6, null)) {
                            LogForest.log(6, null, null, "request assignTaskSkuConfig error: $error")
                        }
                    }

                    override fun onSuccess(statusCode: Int, response: String) {
                        handleAssignTaskSkuConfig(response)
                    }
                })
    }

    /**
     * The tier's type is sent as multiVersionControl, and the same tier later helps choose how the
     * response is filtered.
     */
    fun requestMemberSkus(skuType: PriceTier) {
        val accountInfo: AppAccountInfo = ServiceLocator.accountManager().activeOrDefault.getAccountInfo()
        val requestParam = SkuRequest()
        requestParam.multiVersionControl = skuType.type
        requestParam.promoCode = "41dc8e8068c3e5939ecda1f1b49ff073"
        requestParam.productType = "SCANNER_VIP"
        HttpClient.getInstance().post()
                .url(accountInfo.serviceUrl + "/third/scanner/scanner/app/memberSkuListV3")
                .addHeader("auth", accountInfo.authToken ?: "")
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .jsonContent(true)
                .content(Gson().toJson(requestParam, SkuRequest::class.java))
                .enqueue(object : ResponseCallback {
                    override fun onFailure(statusCode: Int, error: String) {
                        // Shows a plain no-network message when the device is offline, and a retry
                        // message for any other failure.
                        if (AppHelper.isNetworkUnreachable(getApplication<Application>().applicationContext))
                            ToastUtils.showLong(R.string.no_network_connection)
                        else ToastUtils.showLong(R.string.no_network_connection_try_again)
                    }

                    override fun onSuccess(statusCode: Int, response: String) {
                        val user = ScannerUserManager.getInstance().getScannerUser()
                        // An advanced-level user always gets the fixed allow-list, whatever
                        // skuType was requested; otherwise RAISE_PRICE selects the raise-price
                        // filter.
                        if (user != null && user.level == ScannerUserLevel.ADVANCED.level) {
                            handleAdvancedSkuList(response)
                        } else if (skuType == PriceTier.RAISE_PRICE) {
                            handleRaisePriceSkuList(response)
                        } else {
                            handleMemberSkuList(response)
                        }
                    }
                })
    }
}
