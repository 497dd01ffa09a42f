/*
 * Fetches the active account's orders with assigned gifts and exposes them, with a loading flag,
 * as read-only state flows. Construction starts the request at once through init. A successful
 * response is parsed on Dispatchers.Default. Each order's gifts are then filtered against
 * GiftManager.loadSkuInfos, and only gifts matching a known, non-UNKNOWN SKU are kept. Every path
 * that finishes the request sets loading to false, and clearLoading returns it to null.
 */
package com.obnevio.scanner.gift

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.scanner.model.AssignGift
import com.obnevio.scanner.model.GetOrdersWithAssignTaskResponse
import com.obnevio.scanner.model.GiftType
import com.obnevio.scanner.model.OrdersWithAssignGift
import com.obnevio.scanner.request.OrdersWithAssignTaskRequestParams
import app.logging.LogForest
import app.common.support.MoshiProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import app.net.http.UserAgentInterceptor
import http.HttpClient
import callback.ResponseCallback

class RedemptionCodeViewModel : ViewModel() {
    /**
     * Tri-state: null before any request and after clearLoading, true while the request runs, and
     * false once it ends, whether it succeeded or failed.
     */
    private val loading = MutableStateFlow<Boolean?>(null)
    val loadingState = loading.asStateFlow()

    private val gifts = MutableStateFlow<List<OrdersWithAssignGift>>(emptyList())
    val giftList = gifts.asStateFlow()

    init {
        requestGifts()
    }

    private fun requestGifts() {
        val account = ServiceLocator.accountManager().activeOrDefault
        // If reading the token throws, the request is still sent, with an empty auth header.
        val authToken = try {
            account.getAccountInfo().authToken
        } catch (e: Exception) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "Got Exception in doPost while building request e = ${e.message}")
            }
            ""
        }
        loading.value = true
        val params = OrdersWithAssignTaskRequestParams("uniteMember-20230324", 0)
        HttpClient.getInstance().post()
            .url("${account.getAccountInfo().serviceUrl}/third/scanner/scanner/getOrdersWithAssignTask")
            .addHeader("auth", authToken)
            .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
            .json(true)
            .content(Gson().toJson(params, OrdersWithAssignTaskRequestParams::class.java))
            .execute(object : ResponseCallback {
                override fun onSuccess(code: Int, response: String) {
                    // Parsing and filtering run in a coroutine on Dispatchers.Default, not on the
                    // callback's thread.
                    startResponseJob(response)
                }

                override fun onFailure(code: Int, error: String) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "request gift error: $error")
                    }
                    loading.value = false
                }
            })
    }

    private fun startResponseJob(responseJson: String) = viewModelScope.launch(Dispatchers.Default) {
        try {
            val response = MoshiProvider.moshi.adapter(GetOrdersWithAssignTaskResponse::class.java).fromJson(responseJson)
            val list = response?.data?.gift
            // A null body, missing data or empty list leaves gifts unchanged, initially empty, and
            // only ends loading.
            if (list.isNullOrEmpty()) {
                if (LogForest.isLoggable(3, null)) {
                    LogForest.log(3, null, null, "giftList is null or empty")
                }
                loading.value = false
                return@launch
            }
            // A malformed config string makes this throw; the catch below handles it.
            val skuInfos = GiftManager.loadSkuInfos()
            // Keep only gifts whose SKU is known and of a supported type
            list.forEach {
                val validGift = mutableListOf<AssignGift>()
                // Example: an order with SKUs A and B, where the config lists only A with a
                // supported type, keeps only A with its giftSkuInfo attached. Orders left with no
                // gifts stay in the list.
                it.assignGifts.forEach { assignGift ->
                    val info = skuInfos.firstOrNull { info -> assignGift.giftSku == info.giftSku }
                    if (info != null && info.type != GiftType.UNKNOWN) {
                        assignGift.giftSkuInfo = info
                        validGift.add(assignGift)
                    }
                }
                // Replaces the order's gift list on the parsed response object itself, so the
                // published list carries the filtered gifts.
                it.assignGifts = validGift
            }
            // Loading turns false just before the new list is published, so a collector can
            // briefly see false together with the previous list.
            loading.value = false
            gifts.value = list
        } catch (e: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "handle request gift response error: $e")
            }
            loading.value = false
        }
    }

    fun clearLoading() {
        loading.value = null
    }

}
