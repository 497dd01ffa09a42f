package com.evernote.android.multishotcamera.magic.promo

import rxplugins.RxErrorHandler
import converter.ConverterFactory
import app.logging.LogForest
import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import rxadapter.CallAdapterFactory
import java.util.concurrent.TimeUnit

internal object NewUserPromoRetrofit {

    @Volatile
    private var promoService: NewUserPromoService? = null

    private fun logOkHttpMessage(msg: String) {
        val logger = LogForest
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "okhttp: $msg")
        }
    }

    /**
     * Returns null while the current account is invalid. Nothing is cached then, so a later call
     * tries again.
     */
    val newUserPromoService: NewUserPromoService?
        get() {
            // Fast path reads the volatile field without taking the lock.
            if (promoService != null) return promoService

            synchronized(this) {
                // Errors passed to this handler are ignored
                RxErrorHandler.setErrorHandler { }
                if (ServiceLocator.accountManager().currentAccount.isValid()) {
                    val okHttpClient = OkHttpClient.Builder()
                        .e(60000L, TimeUnit.MILLISECONDS)
                        .n(600000L, TimeUnit.MILLISECONDS)
                        .q(600000L, TimeUnit.MILLISECONDS)
                        .c()

                    // Falls back to the fixed host when the account has no service URL.
                    val serviceUrl = ServiceLocator.accountManager().currentAccount.accountInfo.serviceUrl
                        ?: "https://app.service.example"

                    val retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .addCallAdapterFactory(CallAdapterFactory.create())
                        .addConverterFactory(ConverterFactory.create())
                        .baseUrl(serviceUrl)
                        .build()

                    promoService = retrofit.create(NewUserPromoService::class.java)
                }
            }

            return promoService
        }

    /**
     * Clearing the cached service makes the next getter call rebuild it with the current account's
     * URL.
     */
    @Synchronized
    fun releaseService() {
        promoService = null
    }
}
