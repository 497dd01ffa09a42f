package com.evernote.android.multishotcamera.magic.towrod.http

import aj.a
import com.evernote.util.ServiceLocator
import app.logging.b_2
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import zp.h_2

object ConvertRetrofit {
  /**
   * Volatile, so a service assigned under the lock is visible to threads that read it without
   * locking.
   */
  @Volatile private var convertService: ConvertApiService? = null

  private fun logOkHttp(msg: String) {
    val logger = b_2.c
    if (logger.a(4, null)) {
      logger.d(4, null, null, "okhttp: $msg")
    }
  }

  /**
   * Returns null while no account is logged in. Nothing is cached then, so a later call tries
   * again.
   */
  fun getConvertService(): ConvertApiService? {
    if (convertService == null) {
      synchronized(this) {
        // Errors delivered to this handler are ignored.
        a.C { }
        if (ServiceLocator.accountManager().currentAccount().isLoggedIn()) {
          val client = OkHttpClient.Builder()
              .e(60, TimeUnit.SECONDS)
              .n(10, TimeUnit.MINUTES)
              .q(10, TimeUnit.MINUTES)
              .build()
          // Falls back to a fixed host when the account reports no service URL.
          val s = ServiceLocator.accountManager().currentAccount().info().serviceUrl() ?: "https://app.example"
          convertService = Retrofit.Builder()
              .client(client)
              .addCallAdapterFactory(h_2.d())
              .addConverterFactory(aq.a.f())
              .baseUrl(s)
              .build()
              .create(ConvertApiService::class.java)
        }
      }
    }
    return convertService
  }

  /**
   * Clears the cached service so the next call rebuilds it for the current account.
   */
  @Synchronized fun releaseService() {
    convertService = null
  }
}
