/*
 * Fails every OkHttp request with an IOException while no account is active and the privacy policy
 * is not agreed; otherwise forwards the request unchanged.
 */
package com.obnevio.privacy

import com.evernote.util.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class PrivacyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            if (!PrivacyPolicy.isAgreed()) {
                throw IOException("Not agree privacy.")
            }
        }
        val request = chain.request()
        return chain.proceed(request)
    }
}
