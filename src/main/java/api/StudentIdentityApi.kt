/*
 * Retrofit description of one call, which sends the auth header and decodes the JSON reply into
 * GetLastVerifyResponse.
 */
package api

import retrofit2.http.GET
import retrofit2.http.Header
import com.obnevio.garrevik.model.GetLastVerifyResponse

interface StudentIdentityApi {

    /**
     * The leading slash makes Retrofit resolve this path against the host root, dropping any path
     * in the base URL.
     */
    @GET("/third/student-identity/v1/getLastVerify")
    suspend fun getLastVerify(
        @Header("auth") auth: String,
    ): GetLastVerifyResponse

}
