package garrevik

import com.obnevio.garrevik.model.GetLastVerifyResponse

import yp.f_2
import yp.i_2

interface CertifyService {
    /**
     * Suspending, so it must be called from a coroutine or another suspend function.
     */
    @f_2("/third/student-identity/v1/getLastVerify")
    suspend fun getLastVerify(@i_2("auth") auth: String): GetLastVerifyResponse
}
