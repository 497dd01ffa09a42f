package com.obnevio.privacy

import com.evernote.util.ServiceLocator
import okhttp3.Interceptor
import okhttp3.Response

class PrivacyInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Only requests without an active account need agreement. Throwing aborts the call before
        // anything is sent.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            if (!PrivacyPolicy.isAgreed()) {
                throw Exception("Not agree privacy.")
            }
        }
        val request = chain.request()
        return chain.proceed(request)
    }
}
