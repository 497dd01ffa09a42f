/*
 * Declares the Retrofit endpoints of a file-conversion service: converting and uploading files,
 * listing converted, uploaded and failed files, fetching the remaining conversion limit and the
 * conversion status, reverting, and downloading results. Every method sends the auth token in the
 * header named by AUTH_TOKEN. All but downloadFile return RxJava Observables, which fire the
 * request when subscribed. ConvertRetrofit builds the implementation against the account's base
 * URL.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface ConvertApiService {
  /**
   * This method sets no Content-Type header, so the media type comes from the RequestBody the
   * caller builds.
   */
  @POST(CONVERT)
  fun convertFromPdf(@Header(AUTH_TOKEN)
                     token: String, @Body requestBody: RequestBody): Observable<ConvertResponse>

  @POST(UPLOAD)
  fun uploadFullData(@Header(AUTH_TOKEN)
                     token: String, @Body requestBody: RequestBody): Observable<UploadResponse>

  @POST(REVERT_UPLOAD)
  @Headers("Content-Type: application/json")
  fun revertConvert(@Header(AUTH_TOKEN)
                    auth: String, @Header(USER_AGENT) userAgent: String, @Body requestBody: RequestBody): Observable<RevertResponse>

  @POST(CONVERTED)
  @Headers("Content-Type: application/json")
  fun getConvertedFiles(@Header(AUTH_TOKEN)
                        auth: String, @Body requestBody: RequestBody): Observable<ConvertedFilesResponse>

  @POST(UPLOADED)
  @Headers("Content-Type: application/json")
  fun pullUploadedFiles(@Header(AUTH_TOKEN)
                        auth: String, @Header(USER_AGENT) userAgent: String, @Body requestBody: RequestBody): Observable<UploadedFilesResponse>

  /**
   * This POST sends only the two headers and no body.
   */
  @POST(GET_RESIDUE)
  @Headers("Content-Type: application/json")
  fun getResidue(@Header(AUTH_TOKEN)
                 auth: String, @Header(USER_AGENT) userAgent: String): Observable<PdfConvertLimit>

  @POST(CONVERT_FAIL)
  @Headers("Content-Type: application/json")
  fun getConvertFailedFiles(@Header(AUTH_TOKEN)
                            auth: String): Observable<GetConvertFailedFilesResponse>

  @GET(DOWNLOAD)
  @Streaming
  fun downloadBinaryData(@Header(AUTH_TOKEN)
                         token: String, @Header(RANGE)
                         range: String, @Query(GUID)
                         guid: String, @Query(FILE_NAME)
                         fileName: String, @Query(CONVERTED_TYPE)
                         convertedType: Int): Observable<ResponseBody>

  @POST(GET_CONVERT_STATUS)
  @Headers("Content-Type: application/json")
  fun getConvertStatus(@Header(AUTH_TOKEN)
                       auth: String, @Header(USER_AGENT) userAgent: String, @Body requestBody: RequestBody): Observable<GetConvertStatusResponse>

  /**
   * Sends the same request as downloadBinaryData but returns a Retrofit Call, which the caller
   * runs with execute() or enqueue() rather than by subscribing.
   */
  @GET(DOWNLOAD)
  @Streaming
  fun downloadFile(@Header(AUTH_TOKEN)
                   token: String, @Header(RANGE)
                   range: String, @Query(GUID)
                   guid: String, @Query(FILE_NAME)
                   fileName: String, @Query(CONVERTED_TYPE)
                   convertedType: Int): Call<ResponseBody>

  companion object {
    const val AUTH_TOKEN = "auth"
    const val USER_AGENT = "User-Agent"
    const val GUID = "guid"
    const val FILE_NAME = "fileName"
    const val CONVERTED_TYPE = "convertedType"
    const val RANGE = "Range"
    // Each path begins with a slash, so Retrofit resolves it against the host of the base URL and
    // drops any path the base URL carries.
    const val CONVERT = "/third/scanner-file/convert/single"
    const val UPLOAD = "/third/scanner-file/uploaded/single"
    const val GET_RESIDUE = "/third/scanner/scanner/getResidue"
    const val DOWNLOAD = "/third/scanner-file/scanner/download"
    const val CONVERTED = "/third/scanner/scanner/app/convertedFiles"
    const val UPLOADED = "/third/scanner/scanner/uploadedFiles"
    const val PAGE_SIZE = 20
    const val REVERT_UPLOAD = "/third/scanner/scanner/revertConvert"
    const val CONVERT_FAIL = "/third/scanner/scanner/app/convertFailedFiles"
    const val GET_CONVERT_STATUS = "/third/scanner/scanner/getConvertStatus"
  }
}
