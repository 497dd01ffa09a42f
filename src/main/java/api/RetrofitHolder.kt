package api

import app.billing4.BillingManager
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object RetrofitHolder {

    @Volatile
    private var service: StudentIdentityApi? = null

    fun getService(): StudentIdentityApi? {
        if (service == null) {
            synchronized(this) {
                aj.a.C {
                    // ignore error
                }
                if (BillingManager.Holder.get().isEnabled()) {
                    val okHttpClient = OkHttpClient.Builder()
                        .e(60000L, TimeUnit.MILLISECONDS)
                        .n(600000L, TimeUnit.MILLISECONDS)
                        .q(600000L, TimeUnit.MILLISECONDS)
                        .build()
                    val privacyUrl = BillingManager.Holder.get().getPrivacyUrl()
                    val retrofit = Retrofit.Builder()
                        .client(okHttpClient)
                        .addCallAdapterFactory(zp.h_2.d())
                        .addConverterFactory(aq.a.f())
                        .baseUrl(privacyUrl)
                        .build()
                    service = retrofit.create(StudentIdentityApi::class.java)
                }
            }
        }
        return service
    }
}
