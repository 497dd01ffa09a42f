/*
 * Lazily builds one shared Retrofit client for ScannerSyncApi, pointed at the active account's
 * service URL, and hands it out from getApi. The result is cached in a volatile field, so calls
 * made after it is set skip the lock.
 */
package com.obnevio.scannable.sync

import com.evernote.util.ServiceLocator
import io.reactivex.plugins.RxJavaPlugins
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object SyncApiProvider {
    @Volatile
    private var scannerSyncApi: ScannerSyncApi? = null

    fun getApi(): ScannerSyncApi? {
        if (scannerSyncApi == null) {
            synchronized(this) {
                val authenticationManager = ServiceLocator.accountManager()
                // 忽略 RxJava 未处理的异常
                RxJavaPlugins.setErrorHandler { }
                // Without an active account the field stays null, so callers get null and a later
                // call tries again.
                if (authenticationManager.hasActiveAccount()) {
                    // Connect times out after 60 s, and each read or write may wait up to 600 s
                    // (10 minutes).
                    val httpClientBuidler = OkHttpClient.Builder()
                            .connectTimeout(60000, TimeUnit.MILLISECONDS)
                            .readTimeout(600000, TimeUnit.MILLISECONDS)
                            .writeTimeout(600000, TimeUnit.MILLISECONDS)

                    // If the account has no service URL, a fixed base URL is used instead.
                    val serviceUrl = authenticationManager.getActiveOrDefault().getAccountInfo().getServiceUrl() ?: "https://app.notes.example"

                    scannerSyncApi = Retrofit.Builder()
                            .client(httpClientBuidler.build())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(serviceUrl)
                            .build()
                            .create(ScannerSyncApi::class.java)
                }
            }
        }
        return scannerSyncApi
    }
}
