/*
 * Declares the promotion API as four Retrofit suspend calls. Each is a JSON POST that sends an
 * auth token header, a User-Agent header and a string map body, and decodes the reply into its own
 * response type. The companion holds the header names, the service and client type codes, and the
 * endpoint paths.
 */
package com.evernote.android.multishotcamera.magic.promo

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface NewUserPromoService {

    companion object {

        const val SERVICE_TYPE = 0

        const val CLIENT_TYPE_ANDROID = 1

        const val AUTH_TOKEN = "auth"

        const val USER_AGENT = "User-Agent"

        /**
         * Paths are const because annotation arguments must be compile-time constants; their
         * leading slash makes Retrofit resolve them from the base URL's host, dropping any path in
         * that URL.
         */
        private const val GET_INVITATION = "/third/user-growup/v1/getInvitation"

        private const val INVITE = "/third/user-growup/v1/invite"

        private const val INVITEE_INFO = "/third/user-growup/v1/getInviteeInfo"

        private const val ASSIGN_REDEMPTION_CODE = "/third/user-growup/prizeManager/v1/assignRedemptionCode"

    }

    @POST(GET_INVITATION)
    @Headers("Content-Type: application/json")
    suspend fun getInvitation(
            @Header(AUTH_TOKEN) authToken: String,
            @Header(USER_AGENT) userAgent: String,
            @Body paramsMap: Map<String, String>
    ): GetInvitationResp

    @POST(INVITE)
    @Headers("Content-Type: application/json")
    suspend fun invite(
            @Header(AUTH_TOKEN) authToken: String,
            @Header(USER_AGENT) userAgent: String,
            @Body paramsMap: Map<String, String>
    ): InviteResp

    @POST(INVITEE_INFO)
    @Headers("Content-Type: application/json")
    suspend fun getInviteeInfo(
            @Header(AUTH_TOKEN) authToken: String,
            @Header(USER_AGENT) userAgent: String,
            @Body paramsMap: Map<String, String>
    ): GetInviteeInfoResp

    @POST(ASSIGN_REDEMPTION_CODE)
    @Headers("Content-Type: application/json")
    suspend fun assignRedemptionCode(
            @Header(AUTH_TOKEN) authToken: String,
            @Header(USER_AGENT) userAgent: String,
            @Body paramsMap: Map<String, String>
    ): AssignRedemptionCodeResp
}
