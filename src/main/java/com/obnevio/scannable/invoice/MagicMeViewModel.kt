/*
 * Checks whether the user has any paid order with a positive charged price by paging through the
 * paid-orders endpoint, and publishes SUCCESS, EMPTY or FAILURE through LiveData. loadOrders posts
 * one page request; its success callback either settles the state or advances pageNumber and calls
 * loadOrders again, so pages are fetched one after another. The loading flag blocks overlapping
 * requests, and every final outcome resets pageNumber and noOrders so the next call starts again
 * from page 0.
 */
package com.obnevio.scannable.invoice

import android.app.Application

import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.obnevio.wallet.request.orders.ListOrdersReply
import com.obnevio.wallet.request.param.ListOrdersRequest
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.OrderStatus

import scanner.user.ScannerUserManager
import http.HttpClient
import callback.ResponseCallback
import app.logging.LogForest
import app.net.http.UserAgentInterceptor

class MagicMeViewModel(application: Application) : AndroidViewModel(application) {

  enum class LoadState {
    SUCCESS,
    EMPTY,
    FAILURE
  }

  private val state = MutableLiveData<LoadState>()

  private var pageNumber = 0

  private var noOrders = false
  private var loading = false

  // Pages through the paid orders until one with a charged price is found or a page comes back empty.
  fun loadOrders() {
    // Ignores calls while a page request is still pending.
    if (loading || noOrders) {
      return
    }
    loading = true
    val params = ListOrdersRequest()
    params.commonParams.pageNumber = pageNumber
    params.commonParams.pageSize = 10
    val manager = ScannerUserManager.getInstance()
    val serverUrl = manager.getServerUrl()
    val authToken = manager.getAuthToken()
    HttpClient.getInstance().post().addHeader("auth-token", authToken)
            .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
            .url(serverUrl + "/third/wallet/orders/v1/paid")
            .json(true)
            .content(Gson().toJson(params, ListOrdersRequest::class.java))
            .execute(object : ResponseCallback {
              override fun onFailure(statusCode: Int, message: String?) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                  LogForest.log(Log.INFO, null, null, "checkOrderHistory failure statusCode = $statusCode, error = $message")
                }
                loading = false
                pageNumber = 0
                noOrders = false
                state.value = LoadState.FAILURE
              }

              override fun onSuccess(statusCode: Int, message: String?) {
                loading = false
                val reply = Gson().fromJson(message, ListOrdersReply::class.java)
                // A null or empty order list counts as the end of the data.
                noOrders = reply.orders?.isEmpty() ?: true
                val orders = mutableListOf<Order>()
                reply.orders?.forEach {
                  // Only orders with status PAID and chargedPrice above zero count; for example, a
                  // page of ten zero-price orders matches none, so the search moves on to the next
                  // page.
                  if (it.chargedPrice > 0 && it.status == OrderStatus.PAID) {
                    orders.add(it)
                  }
                }
                if (orders.size > 0) {
                  pageNumber = 0
                  noOrders = false
                  state.value = LoadState.SUCCESS
                } else {
                  if (noOrders) {
                    pageNumber = 0
                    noOrders = false
                    state.value = LoadState.EMPTY
                  } else {
                    // Page 0 had orders but none qualified, so the request repeats with pageNumber
                    // 1; loading is already false, so the guard lets this call through until a
                    // match or an empty page ends the chain.
                    pageNumber++
                    loadOrders()
                  }
                }
              }
            })
  }

  fun getState(): MutableLiveData<LoadState> {
    return state
  }
}
