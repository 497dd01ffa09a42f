/*
 * Lazily builds and caches one Retrofit client for the promotion endpoints. The getter returns the
 * cached service without locking. Otherwise it takes the object's lock, installs an RxJava error
 * handler, checks the current account and, when that check passes, builds an OkHttp client and a
 * Retrofit instance against the account's service URL. releaseService clears the cache under the
 * same lock, so the next read rebuilds it.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.util.Log
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.converter.gson.GsonConverterFactory
import app.logging.LogForest
import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

internal object NewUserPromoRetrofit {

    /**
     * Volatile so that the unlocked fast-path read sees a service stored by another thread.
     */
    @Volatile
    private var promoService: NewUserPromoService? = null

    private fun logOkHttpMessage(msg: String) {
        val logger = LogForest
        // Builds and logs the prefixed message only when INFO logging is enabled.
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "okhttp: $msg")
        }
    }

    val newUserPromoService: NewUserPromoService?
        get() {
            if (promoService != null) return promoService

            synchronized(this) {
                // Errors passed to this handler are ignored
                RxJavaPlugins.setErrorHandler { }
                if (ServiceLocator.accountManager().currentAccount.isInvalidated()) {
                    // The connect timeout is 60 s, and the read and write timeouts are 10 min
                    // each.
                    val okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                        .readTimeout(600000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(600000L, TimeUnit.MILLISECONDS)
                        .build()

                    val serviceUrl = ServiceLocator.accountManager().currentAccount.accountInfo.serviceUrl
                        ?: "https://app.service.example"

                    val retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(serviceUrl)
                        .build()

                    promoService = retrofit.create(NewUserPromoService::class.java)
                }
            }

            // Null when no service has been built.
            return promoService
        }

    @Synchronized
    fun releaseService() {
        promoService = null
    }
}
