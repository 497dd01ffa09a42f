/*
 * Retrofit description of the OCR upload. It posts a JSON body with auth and User-Agent headers
 * and delivers the decoded RecognitionResult as a Flowable.
 */
package ocr

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import com.obnevio.library.ocr.bean.RecognitionResult
import io.reactivex.Flowable
import okhttp3.RequestBody

interface OcrApi {
    /**
     * The relative path is appended to the base URL, which here comes from ScannerEndpoints and
     * ends in "/app/".
     */
    @POST("ocr")
    fun recognize(
        @Header("auth") token: String,
        @Header("User-Agent") userAgent: String,
        @Body body: RequestBody
    ): Flowable<RecognitionResult>
}
