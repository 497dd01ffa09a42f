package network2

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import com.obnevio.selroria.bean.DeletePhotoResponse
import com.obnevio.selroria.bean.GetSavedIdPhotosResponse
import com.obnevio.selroria.bean.UploadResponse
import com.obnevio.selroria.bean.VerifyResponse
import io.reactivex.Observable
import okhttp3.RequestBody

/**
 * Paths resolve against the service URL set in RetrofitClient. The first two calls return Observable
 * wrappers; the two suspend calls return the body directly.
 */
interface IdPhotoApi {
    @POST("/third/scanner-file/uploaded/single")
    fun uploadSingle(@Header("auth") auth: String?, @Body requestBody: RequestBody?): Observable<UploadResponse>

    @POST("/third/scanner/scanner/generateIdPhoto")
    fun generateIdPhoto(@Header("auth") auth: String?, @Body requestBody: RequestBody?): Observable<VerifyResponse>

    @POST("/third/scanner/scanner/getSavedIdPhotos")
    suspend fun getSavedIdPhotos(@Header("auth") token: String?, @Body paramsMap: Map<String, String>): GetSavedIdPhotosResponse?

    @POST("/third/scanner/scanner/removeIdPhoto")
    suspend fun removeIdPhoto(@Header("auth") token: String?, @Body paramsMap: Map<String, String>): DeletePhotoResponse?
}
