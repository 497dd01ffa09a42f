/*
 * Declares the Retrofit endpoints for AI parsing, AI registration status and the per-user AI
 * request counter. Each method returns an RxJava Observable that a Retrofit instance with the
 * RxJava2 call adapter turns into an HTTP call against its base URL. Every call carries the
 * account token in the "auth" header.
 */
package com.evernote.android.multishotcamera.magic.ai.http

import com.evernote.android.multishotcamera.magic.ai.bean.AiParseResponse
import com.evernote.android.multishotcamera.magic.ai.bean.AiRegistrationStatus
import com.evernote.android.multishotcamera.magic.ai.bean.AiRequestLimit
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface PdfAiApiService {
    companion object {
        /**
         * Paths begin with a slash, so Retrofit resolves them from the host root of the base URL
         * and drops any path the base URL has.
         */
        const val AI_PARSE = "/third/ai-resource/ai-parse"

        const val SCANNER_AI_PARSE = "/third/ai-resource/ai-parse-resource"

        const val GUID = "guid"

        const val AUTH_TOKEN = "auth"
        /**
         * There are two spellings of the app-type query key: the request-counter call sends
         * app_type and the scanner parse call sends appType.
         */
        const val APP_TYPE_1 = "app_type"
        const val APP_TYPE_2 = "appType"

        //by scannable
        const val SCANNER_APP_TYPE = 4

        const val APP = "app"
        const val AI_REGISTRATION_STATUS = "/third/ai-registration/v1/status"

        const val PDF_AI_CHAT = "/third/ai-gateway/chat-file-stream"
        const val USER_REQUEST_COUNTER = "/third/ai-gateway/user-request-counter"
        const val SCENARIO_NAME = "ask-file"
        const val USER_AGENT = "User-Agent"
    }

    @POST(AI_PARSE)
    fun aiParse(
        @Header(AUTH_TOKEN) token: String,
        @Body requestBody: RequestBody,
    ): Observable<AiParseResponse>

    //从scannable过来的解析
    @GET(SCANNER_AI_PARSE)
    fun aiParseForScanner(
        @Header(AUTH_TOKEN) token: String,
        @Header(USER_AGENT) userAgent: String,
        @Query(GUID) guid: String,
        @Query(APP_TYPE_2) appType: Int,
    ): Observable<AiParseResponse>

    /**
     * The argument named guid is sent under the "app" query key.
     */
    @GET(AI_REGISTRATION_STATUS)
    fun getAIRegistrationStatus(
        @Header(AUTH_TOKEN) auth: String,
        @Header(USER_AGENT) userAgent: String,
        @Query(APP) guid: String,
    ): Observable<AiRegistrationStatus>


    @GET(USER_REQUEST_COUNTER)
    fun getAIRequestLimit(
        @Header(AUTH_TOKEN) auth: String,
        @Header(USER_AGENT) userAgent: String,
        @Query(APP_TYPE_1) appType: Int,
    ): Observable<AiRequestLimit>
}
