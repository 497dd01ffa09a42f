/*
 * Retrofit contract with one suspend GET that fetches the latest verification result, sending the
 * caller's token in the auth header.
 */
package garrevik

import com.obnevio.garrevik.model.GetLastVerifyResponse

import retrofit2.http.GET
import retrofit2.http.Header

interface CertifyService {
    @GET("/third/student-identity/v1/getLastVerify")
    suspend fun getLastVerify(@Header("auth") auth: String): GetLastVerifyResponse
}
