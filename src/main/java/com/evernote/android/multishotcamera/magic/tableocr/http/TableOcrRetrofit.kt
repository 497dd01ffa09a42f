/*
 * Builds one TableOcrApiService the first time getTableOcrService runs and then caches it. The
 * base URL is the active or default account's service URL, or the global endpoint base when that
 * is null. Calling releaseService clears the cache, so the next call builds a new client and reads
 * the account URL again.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.util.Log
import io.reactivex.plugins.RxJavaPlugins

import com.evernote.util.ServiceLocator

import app.logging.LogForest

import app.net.endpoints.EndpointUrls

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object TableOcrRetrofit {

  /**
   * Volatile lets the unsynchronized null check see a service that another thread has already
   * stored.
   */
  @Volatile
  private var tableOcrService: TableOcrApiService? = null

  fun getTableOcrService(): TableOcrApiService? {
    if (tableOcrService == null) {
      synchronized(this) {
        // Undelivered Rx errors are ignored
        RxJavaPlugins.setErrorHandler { }

        // Connects time out after 60000 ms, and reads and writes each allow 600000 ms, which is 10
        // minutes.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .readTimeout(600000, TimeUnit.MILLISECONDS)
            .writeTimeout(600000, TimeUnit.MILLISECONDS)
            .build()

        var baseUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl()
        if (baseUrl == null) {
          baseUrl = EndpointUrls.getBaseUrl()
        }

        val retrofit = Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(baseUrl!!)
            .build()

        tableOcrService = retrofit.create(TableOcrApiService::class.java)
      }
    }

    return tableOcrService
  }

  @Synchronized
  fun releaseService() {
    tableOcrService = null
  }

  private fun logOkHttp(msg: String) {
    val log = LogForest
    if (log.isLoggable(Log.INFO, null)) {
      log.log(Log.INFO, null, null, "okhttp: $msg")
    }
  }
}
