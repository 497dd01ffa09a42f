package api

import bq.f_2
import bq.i_2
import com.obnevio.garrevik.model.GetLastVerifyResponse

interface StudentIdentityApi {

    @f_2("/third/student-identity/v1/getLastVerify")
    suspend fun getLastVerify(
        @i_2("auth") auth: String,
    ): GetLastVerifyResponse

}
