/*
 * Lazily builds and caches one PdfAiApiService pointed at the active account's service URL.
 * getPdfAiService builds it under a lock into a volatile field. releaseService clears that field,
 * so the next call builds a fresh instance and picks up a changed service URL.
 */
package com.evernote.android.multishotcamera.magic.ai.http

import com.evernote.util.ServiceLocator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import io.reactivex.plugins.RxJavaPlugins

object PdfAiRetrofit {
    fun getOkHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(60000, TimeUnit.MILLISECONDS)
            .writeTimeout(600000, TimeUnit.MILLISECONDS)
            .readTimeout(600000, TimeUnit.MILLISECONDS)
    }

    @Volatile
    private var pdfAiService: PdfAiApiService? = null

    fun getPdfAiService(): PdfAiApiService? {
        if (pdfAiService == null) synchronized(this) {
            // install a no-op global error handler
            RxJavaPlugins.setErrorHandler { }
            // The service is built only when this account check returns true. Otherwise the field
            // stays null, null is returned, and the next call tries again.
            if (ServiceLocator.accountManager().activeOrDefault.isInvalidated()) {
                val retrofit = Retrofit.Builder()
                    .client(getOkHttpClientBuilder().build())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(getServiceUrl())
                    .build()
                pdfAiService = retrofit.create(PdfAiApiService::class.java)
            }
        }
        return pdfAiService
    }

    @Synchronized
    fun releaseService() {
        pdfAiService = null
    }

    fun getServiceUrl(): String {
        val account = ServiceLocator.accountManager().activeOrDefault
        // Falls back to a fixed default host when the account has no service URL.
        return account.getAccountInfo().serviceUrl ?: "https://app.notes.example"
    }
}
