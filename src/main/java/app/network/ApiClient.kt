/*
 * Keeps one process-wide Retrofit instance and hands out service interfaces from it. The companion
 * builds the singleton eagerly, and construction does two things: it installs a global RxJava
 * error handler that drops undeliverable errors, and it builds the HTTP stack only when the active
 * or default account is sync-ready, using that account's service URL. Setup runs once, so later
 * account changes never rebuild it.
 */
package app.network

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.evernote.android.multishotcamera.magic.erase.EraseWriteApiService
import com.evernote.client.Account2
import com.evernote.util.ServiceLocator
import retrofit2.converter.gson.GsonConverterFactory
import velvitra.VelvitraApi
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit

class ApiClient private constructor() {

    /**
     * Stays null when the account was not sync-ready at construction time.
     */
    private var retrofit: Retrofit? = null

    init {
        initRetrofit()
    }

    fun getEraseWriteService(): EraseWriteApiService? {
        return retrofit?.create(EraseWriteApiService::class.java)
    }

    /**
     * 获取 api 服务
     */
    fun getApiService(): VelvitraApi {
        // Throws a NullPointerException when retrofit was never built, while getEraseWriteService
        // returns null in that case.
        return retrofit!!.create(VelvitraApi::class.java)
    }

    private fun initRetrofit() {
        RxJavaPlugins.setErrorHandler { ignoreError(it) }
        val accountManager = ServiceLocator.accountManager()
        val account: Account2 = accountManager.getActiveOrDefault()
        if (account.isSyncReady) {
            // Timeouts are in milliseconds: 60 * 1000 gives 60 s to connect, and 600 * 1000 gives
            // ten minutes each for reads and writes.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .readTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                .writeTimeout(600 * 1000L, TimeUnit.MILLISECONDS)
                .build()

            val baseUrl = accountManager.activeOrDefault.accountInfo.serviceUrl ?: "https://app.notes.example"

            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
    }

    companion object {
        private val instance = ApiClient()

        fun getInstance() = instance

        private fun ignoreError(e: Throwable) {
            // do nothing
        }
    }
}
