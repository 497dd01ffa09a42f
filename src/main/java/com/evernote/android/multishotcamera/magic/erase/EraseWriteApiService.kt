/*
 * Retrofit endpoint that posts a JSON body to the remove-handwriting path with auth token and
 * user-agent headers, and returns the parsed EraseHandwritingResponse.
 */
package com.evernote.android.multishotcamera.magic.erase

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import app.net.http.UserAgentInterceptor

interface EraseWriteApiService {
    @Headers("Content-Type: application/json")
    @POST("/third/scanner/scanner/app/removeHandwriting")
    suspend fun removeHandwriting(@Header(AUTH_TOKEN) token: String, @Body paramsMap: @JvmSuppressWildcards Map<String, Any>, @Header(USER_AGENT) userAgent: String = UserAgentInterceptor.getDefaultUserAgent()): EraseHandwritingResponse

    companion object {
        const val REMOVE_HANDWRITING = "/third/scanner/scanner/app/removeHandwriting"
        const val AUTH_TOKEN = "auth"
        const val GUID = "guid"
        const val USER_AGENT = "User-Agent"
    }
}
