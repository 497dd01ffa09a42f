package com.evernote.android.multishotcamera.magic.towrod.http

import bq.a
import bq.f_2
import bq.i_2
import bq.k_2
import bq.o_2
import bq.t_2
import bq.w_2
import oi.s_2
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call

interface ConvertApiService {
  /**
   * Unlike the calls below, no "Content-Type: application/json" line is attached here, so the body
   * passed in must carry its own type.
   */
  @o_2(CONVERT)
  fun convertFromPdf(@i_2(AUTH_TOKEN)
                     token: String, @a requestBody: RequestBody): s_2<ConvertResponse>

  @o_2(UPLOAD)
  fun uploadFullData(@i_2(AUTH_TOKEN)
                     token: String, @a requestBody: RequestBody): s_2<UploadResponse>

  /**
   * This call, pullUploadedFiles, getResidue and getConvertStatus also take a userAgent value; the
   * others send only the token.
   */
  @o_2(REVERT_UPLOAD)
  @k_2("Content-Type: application/json")
  fun revertConvert(@i_2(AUTH_TOKEN)
                    auth: String, @i_2(USER_AGENT) userAgent: String, @a requestBody: RequestBody): s_2<RevertResponse>

  @o_2(CONVERTED)
  @k_2("Content-Type: application/json")
  fun getConvertedFiles(@i_2(AUTH_TOKEN)
                        auth: String, @a requestBody: RequestBody): s_2<ConvertedFilesResponse>

  @o_2(UPLOADED)
  @k_2("Content-Type: application/json")
  fun pullUploadedFiles(@i_2(AUTH_TOKEN)
                        auth: String, @i_2(USER_AGENT) userAgent: String, @a requestBody: RequestBody): s_2<UploadedFilesResponse>

  @o_2(GET_RESIDUE)
  @k_2("Content-Type: application/json")
  fun getResidue(@i_2(AUTH_TOKEN)
                 auth: String, @i_2(USER_AGENT) userAgent: String): s_2<PdfConvertLimit>

  @o_2(CONVERT_FAIL)
  @k_2("Content-Type: application/json")
  fun getConvertFailedFiles(@i_2(AUTH_TOKEN)
                            auth: String): s_2<GetConvertFailedFilesResponse>

  /**
   * Uses the same path and parameters as downloadFile, and only the return type differs, so keep
   * the two in step.
   */
  @f_2(DOWNLOAD)
  @w_2
  fun downloadBinaryData(@i_2(AUTH_TOKEN)
                         token: String, @i_2(RANGE)
                         range: String, @t_2(GUID)
                         guid: String, @t_2(FILE_NAME)
                         fileName: String, @t_2(CONVERTED_TYPE)
                         convertedType: Int): s_2<ResponseBody>

  @o_2(GET_CONVERT_STATUS)
  @k_2("Content-Type: application/json")
  fun getConvertStatus(@i_2(AUTH_TOKEN)
                       auth: String, @i_2(USER_AGENT) userAgent: String, @a requestBody: RequestBody): s_2<GetConvertStatusResponse>

  /**
   * Returns a plain retrofit2 Call, which the caller executes or cancels itself.
   */
  @f_2(DOWNLOAD)
  @w_2
  fun downloadFile(@i_2(AUTH_TOKEN)
                   token: String, @i_2(RANGE)
                   range: String, @t_2(GUID)
                   guid: String, @t_2(FILE_NAME)
                   fileName: String, @t_2(CONVERTED_TYPE)
                   convertedType: Int): Call<ResponseBody>

  /**
   * These values go into the requests as literal names and paths. Retrofit resolves paths with a
   * leading slash against the host root and drops any path in the base URL.
   */
  companion object {
    const val AUTH_TOKEN = "auth"
    const val USER_AGENT = "User-Agent"
    const val GUID = "guid"
    const val FILE_NAME = "fileName"
    const val CONVERTED_TYPE = "convertedType"
    const val RANGE = "Range"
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
