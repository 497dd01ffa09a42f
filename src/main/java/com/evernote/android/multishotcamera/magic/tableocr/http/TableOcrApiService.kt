/*
 * Declares the Retrofit calls for table OCR: start an asynchronous job, poll its status, stream
 * the resulting Excel file and delete a job. Each call puts the token in the auth header and sends
 * a User-Agent that defaults to the interceptor's default value. The POST calls are suspend
 * functions whose JSON bodies Gson decodes into response objects. The download instead returns a
 * raw Call and takes a Range header, so the caller reads the bytes itself.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

import app.net.http.UserAgentInterceptor

import okhttp3.ResponseBody

interface TableOcrApiService {

  @POST(OCR_TABLE_ASYNC)
  @Headers("Content-Type: application/json")
  suspend fun ocrTableAsync(
    @Header(AUTH_TOKEN) token: String,
    @Body paramsMap: Map<String, @JvmSuppressWildcards Any>,
    @Header(USER_AGENT) userAgent: String = UserAgentInterceptor.getDefaultUserAgent()
  ): OcrTableAsyncResponse

  @POST(GET_OCT_TABLE_STATUS)
  @Headers("Content-Type: application/json")
  suspend fun getOcrTableStatus(
    @Header(AUTH_TOKEN) auth: String,
    @Body paramsMap: Map<String, @JvmSuppressWildcards String>,
    @Header(USER_AGENT) userAgent: String = UserAgentInterceptor.getDefaultUserAgent()
  ): OcrTableStatusResponse

  /**
   * Streaming stops Retrofit from buffering the whole file in memory, so the caller must read and
   * then close the ResponseBody.
   */
  @GET(DOWNLOAD_OCR_EXCEL)
  @Streaming
  fun downloadOcrExcel(
    @Header(AUTH_TOKEN) token: String,
    @Header(RANGE) range: String,
    @Query(GUID) guid: String,
    @Header(USER_AGENT) userAgent: String = UserAgentInterceptor.getDefaultUserAgent()
  ): Call<ResponseBody>

  @Headers("Content-Type: application/json")
  @POST(DELETE_OCR_TABLE)
  suspend fun deleteOcrTable(
  @Header(AUTH_TOKEN) token: String,
  @Body paramsMap: Map<String, @JvmSuppressWildcards String>,
  @Header(USER_AGENT) userAgent: String = UserAgentInterceptor.getDefaultUserAgent()
  ): DeleteOcrTableResponse

  companion object {
    const val AUTH_TOKEN = "auth"
    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path part of the base URL.
     */
    const val GET_OCT_TABLE_STATUS = "/third/scanner/scanner/app/getOcrTableStatus"
    const val OCR_TABLE_ASYNC = "/third/scanner/scanner/app/ocrTableAsync"
    const val DOWNLOAD_OCR_EXCEL = "/third/scanner-file/scanner/downloadOcrExcel"
    const val USER_AGENT = "User-Agent"
    const val RANGE = "Range"
    const val GUID = "guid"
    const val DELETE_OCR_TABLE = "/third/scanner/scanner/app/deleteOcrTable"
  }
}
