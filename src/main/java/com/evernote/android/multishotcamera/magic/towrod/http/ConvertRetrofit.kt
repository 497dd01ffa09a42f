/*
 * Lazily creates and caches one ConvertApiService, built on an OkHttp client with a 60-second
 * connect timeout and 10-minute read and write timeouts. getConvertService returns the cached
 * instance or tries to build one. releaseService clears the cache so that the next
 * getConvertService call builds a new instance.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.util.Log
import io.reactivex.plugins.RxJavaPlugins
import com.evernote.util.ServiceLocator
import app.logging.LogForest
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object ConvertRetrofit {
  @Volatile private var convertService: ConvertApiService? = null

  private fun logOkHttp(msg: String) {
    val logger = LogForest
    if (logger.isLoggable(Log.INFO, null)) {
      logger.log(Log.INFO, null, null, "okhttp: $msg")
    }
  }

  fun getConvertService(): ConvertApiService? {
    if (convertService == null) {
      synchronized(this) {
        // Errors delivered to this handler are ignored.
        RxJavaPlugins.setErrorHandler { }
        // The service is built only when isInvalidated() returns true. Otherwise the field stays
        // null, this call returns null, and a later call tries again.
        if (ServiceLocator.accountManager().currentAccount.isInvalidated()) {
          val client = OkHttpClient.Builder()
              .connectTimeout(60, TimeUnit.SECONDS)
              .readTimeout(10, TimeUnit.MINUTES)
              .writeTimeout(10, TimeUnit.MINUTES)
              .build()
          // Falls back to a fixed base URL when the account info has no service URL.
          val s = ServiceLocator.accountManager().currentAccount.getAccountInfo().serviceUrl ?: "https://app.example"
          convertService = Retrofit.Builder()
              .client(client)
              .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
              .addConverterFactory(GsonConverterFactory.create())
              .baseUrl(s)
              .build()
              .create(ConvertApiService::class.java)
        }
      }
    }
    return convertService
  }

  @Synchronized fun releaseService() {
    convertService = null
  }
}
