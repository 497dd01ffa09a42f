/*
 * Lazily builds and caches one Retrofit client for StudentIdentityApi, taking both its base URL
 * and whether it may exist at all from BillingManager. getService returns null while the billing
 * instance reports isEnabled false, and it retries the build on each later call until that
 * changes.
 */
package api

import app.billing4.BillingManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import io.reactivex.plugins.RxJavaPlugins
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitHolder {

    /**
     * Volatile so a service written inside the lock is seen by threads that read it outside the
     * lock.
     */
    @Volatile
    private var service: StudentIdentityApi? = null

    fun getService(): StudentIdentityApi? {
        if (service == null) {
            synchronized(this) {
                // Replaces the process-wide RxJava error handler with one that drops every error;
                // this runs on each call made while service is still null.
                RxJavaPlugins.setErrorHandler {
                    // ignore error
                }
                if (BillingManager.InstanceHolder.getInstance().isEnabled) {
                    // Read and write timeouts are ten minutes, ten times the one-minute connect
                    // timeout.
                    val okHttpClient = OkHttpClient.Builder()
                        .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                        .readTimeout(600000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(600000L, TimeUnit.MILLISECONDS)
                        .build()
                    val privacyUrl = BillingManager.InstanceHolder.getInstance().privacyUrl
                    val retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(privacyUrl)
                        .build()
                    service = retrofit.create(StudentIdentityApi::class.java)
                }
            }
        }
        return service
    }
}
