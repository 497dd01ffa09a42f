package network2

import bq.a
import bq.i_2
import bq.o_2
import com.obnevio.selroria.bean.DeletePhotoResponse
import com.obnevio.selroria.bean.GetSavedIdPhotosResponse
import com.obnevio.selroria.bean.UploadResponse
import com.obnevio.selroria.bean.VerifyResponse
import oi.s_2
import okhttp3.b0_2

/**
 * Paths resolve against the service URL set in RetrofitClient. The first two calls return s_2
 * wrappers; the two suspend calls return the body directly.
 */
interface IdPhotoApi {
    @o_2("/third/scanner-file/uploaded/single")
    fun uploadSingle(@i_2("auth") auth: String?, @a requestBody: b0_2?): s_2<UploadResponse?>?

    @o_2("/third/scanner/scanner/generateIdPhoto")
    fun generateIdPhoto(@i_2("auth") auth: String?, @a requestBody: b0_2?): s_2<VerifyResponse?>?

    @o_2("/third/scanner/scanner/getSavedIdPhotos")
    suspend fun getSavedIdPhotos(@i_2("auth") token: String?, @a paramsMap: Map<String?, String?>?): GetSavedIdPhotosResponse?

    @o_2("/third/scanner/scanner/removeIdPhoto")
    suspend fun removeIdPhoto(@i_2("auth") token: String?, @a paramsMap: Map<String?, String?>?): DeletePhotoResponse?
}
