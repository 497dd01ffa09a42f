/*
 * Base class for OCR network services. It builds Retrofit clients with Gson and RxJava2 adapters,
 * supplies an OkHttp builder with 60-second timeouts, and offers a login gate. Subclasses build a
 * client from createHttpClientBuilder, pass it to createService, and put checkLogin in front of
 * requests so nothing is sent when the device is offline or the user is signed out.
 */
package ocr

import android.text.TextUtils
import app.ocr.util.NetworkChecker
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import scanner.api.ScannerApi
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseOcrService {
    open fun <T> createService(client: OkHttpClient, baseUrl: String, service: Class<T>): T {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(service)
    }

    protected fun checkLogin(): Observable<Boolean> {
        // The check runs again for each subscriber at subscribe time, not when this method is
        // called.
        return Observable.create { emitLoginState(it) }
    }

    protected fun createHttpClientBuilder(): OkHttpClient.Builder {
        return OkHttpClient.Builder()
            .connectTimeout(60000L, TimeUnit.MILLISECONDS)
            .readTimeout(60000L, TimeUnit.MILLISECONDS)
            .writeTimeout(60000L, TimeUnit.MILLISECONDS)
    }

    companion object {
        /**
         * The network is checked before login, so an offline device reports "network unreachable"
         * even when signed out. The stream never emits false: it either emits true and completes,
         * or fails with a ConnectException.
         */
        private fun emitLoginState(emitter: ObservableEmitter<Boolean>) {
            if (NetworkChecker.isNetworkUnavailable()) {
                emitter.onError(ConnectException("network unreachable"))
                return
            }
            // Being logged in is not enough; the user id must also be non-empty.
            val logged = ScannerApi.ScannerApiHolder.get().isLoggedIn() &&
                    !TextUtils.isEmpty(ScannerApi.ScannerApiHolder.get().getUserId())
            if (logged) {
                emitter.onNext(true)
                emitter.onComplete()
            } else {
                emitter.onError(ConnectException("not sign in"))
            }
        }
    }
}
