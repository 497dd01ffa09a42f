/*
 * Lazily builds one Retrofit-backed CertifyService and caches it in a volatile field, building
 * only inside a lock on the provider object. It builds only while the billing manager instance
 * reports isEnabled, and it uses that instance's privacyUrl as the base URL. Otherwise it returns
 * null, and the next call tries again.
 */
package garrevik

import java.util.concurrent.TimeUnit

import app.billing4.BillingManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import io.reactivex.plugins.RxJavaPlugins

object CertifyServiceProvider {
    @Volatile
    private var service: CertifyService? = null

    fun getService(): CertifyService? {
        if (service == null) {
            synchronized(this) {
                // Replaces the global RxJava error handler with one that only prints stack traces,
                // each time the lock is entered while service is still null.
                RxJavaPlugins.setErrorHandler { logError(it) }
                val proxyManager = BillingManager.InstanceHolder.Companion
                if (proxyManager.getInstance().isEnabled) {
                    val builder = OkHttpClient.Builder().apply {
                        // Connect timeout is 60 s; read and write each allow 600 s, or ten
                        // minutes.
                        connectTimeout(60000L, TimeUnit.MILLISECONDS)
                        readTimeout(600000L, TimeUnit.MILLISECONDS)
                        writeTimeout(600000L, TimeUnit.MILLISECONDS)
                    }
                    val serviceUrl = proxyManager.getInstance().privacyUrl
                    val newRetrofit = Retrofit.Builder()
                        .client(builder.build())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(serviceUrl)
                        .build()
                    service = newRetrofit.create(CertifyService::class.java)
                }
            }
        }
        // Null whenever the billing instance was not enabled on every call so far.
        return service
    }

    private fun logError(it: Throwable) {
        it.printStackTrace()
    }

}
