package ocr

import android.text.TextUtils
import app.ocr.util.NetworkChecker
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import oi.s_2
import oi.t_2
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import scanner.api.ScannerApi

abstract class BaseOcrService {
    open fun <T> createService(client: OkHttpClient, baseUrl: String, service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(aq.a.f())
            .addCallAdapterFactory(zp.h_2.d())
            .client(client)
            .build()
            .create(service)
    }

    protected fun checkLogin(): s_2<Boolean> {
        return s_2.x { emitLoginState(it) }
    }

    protected fun createHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .e(60000L, TimeUnit.MILLISECONDS)
            .n(60000L, TimeUnit.MILLISECONDS)
            .q(60000L, TimeUnit.MILLISECONDS)
    }

    companion object {
        private fun emitLoginState(emitter: t_2<Boolean>) {
            if (NetworkChecker.isNetworkUnavailable()) {
                emitter.onError(ConnectException("network unreachable"))
                return
            }
            val logged = ScannerApi.Holder.get().isLoggedIn() &&
                    !TextUtils.isEmpty(ScannerApi.Holder.get().getUserId())
            if (logged) {
                emitter.onNext(true)
                emitter.onComplete()
            } else {
                emitter.onError(ConnectException("not sign in"))
            }
        }
    }
}
