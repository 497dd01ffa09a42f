/*
 * Lazily builds a single Retrofit-backed IdPhotoApi and hands it out, using the object's lock and
 * a volatile field. The client is built only while PhotoConfig reports a logged-in user. Otherwise
 * getApi returns null and leaves the field empty, so a later call tries again.
 */
package network2

import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import identity.photo.config.PhotoConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitClient {
    @Volatile
    private var api: IdPhotoApi? = null

    fun getApi(): IdPhotoApi? {
        if (api == null) {
            synchronized(this) {
                // Installs a global RxJava handler that drops errors RxJava cannot deliver to a
                // subscriber, so they do not reach the thread's uncaught-exception handler; it is
                // set again on every pass through the lock.
                RxJavaPlugins.setErrorHandler { ignoreError(it) }
                if (PhotoConfig.PhotoConfigHolder.obtain().isLoggedIn()) {
                    val unit = TimeUnit.MILLISECONDS
                    // Connect timeout is 60 000 ms (one minute); read and write timeouts are 600
                    // 000 ms (ten minutes each).
                    val okHttpClient = OkHttpClient.Builder().connectTimeout(60000L, unit).readTimeout(600000L, unit).writeTimeout(600000L, unit).build()
                    // The host answers the account's service URL through getUserId.
                    val serviceUrl = PhotoConfig.PhotoConfigHolder.obtain().getUserId()
                    val retrofit: Retrofit = Retrofit.Builder()
                            .client(okHttpClient)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(serviceUrl)
                            .build()
                    // This is the only assignment, so api stays null for as long as the user is
                    // logged out.
                    api = retrofit.create(IdPhotoApi::class.java)
                }
            }
        }
        return api
    }

    private fun ignoreError(e: Throwable) {}
}
