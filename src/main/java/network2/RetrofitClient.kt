package network2

import aj.a
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import identity.photo.config.PhotoConfig
import retrofit2.Retrofit
import zp.h_2

object RetrofitClient {
    @Volatile
    private var api: IdPhotoApi? = null

    /**
     * Builds the API only while the user is logged in. Otherwise it returns null, and a later call
     * tries again.
     */
    fun getApi(): IdPhotoApi? {
        if (api == null) {
            synchronized(this) {
                a.C { ignoreError(it) }
                if (PhotoConfig.resolve().isLoggedIn()) {
                    val unit = TimeUnit.MILLISECONDS
                    // All three values are milliseconds: 60000 is 60 seconds and 600000 is 10
                    // minutes.
                    val okHttpClient = OkHttpClient.Builder().e(60000L, unit).n(600000L, unit).q(600000L, unit).build()
                    val serviceUrl = PhotoConfig.resolve().getServiceUrl()
                    val retrofit: Retrofit = Retrofit.Builder()
                            .client(okHttpClient)
                            .addCallAdapterFactory(h_2.d())
                            .addConverterFactory(aq.a.f())
                            .baseUrl(serviceUrl)
                            .build()
                    api = retrofit.create(IdPhotoApi::class.java)
                }
            }
        }
        return api
    }

    /**
     * Discards every error passed to it.
     */
    private fun ignoreError(e: Throwable) {}
}
