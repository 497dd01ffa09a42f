package com.obnevio.scannable.sync

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * 扫描同步接口
 */
interface ScannerSyncApi {
    /**
     * 拉取文件夹数据
     */
    @POST("/third/folder-manager/v1/pull")
    @Headers("Content-Type: application/json")
    fun pullFolder(@Header("auth") auth: String, @Header("User-Agent") userAgent: String, @QueryMap map: Map<String, String>) : Call<ResponseBody>

    /**
     * 推送文件夹数据
     */
    @POST("/third/folder-manager/v1/push")
    fun pushFolder(@Header("auth") auth: String, @Header("User-Agent") userAgent: String, @Body requestBody: RequestBody) : Call<ResponseBody>

    /**
     * 获取已用容量
     */
    @POST("/third/folder-manager/v1/usedCapacity")
    @Headers("Content-Type: application/json")
    fun getUsedCapacity(@Header("auth") auth: String, @Header("User-Agent") userAgent: String, @QueryMap map: Map<String, String>) : Call<ResponseBody>

    /**
     * 上传单个文件
     */
    @POST("/third/scanner-file/uploaded/single")
    fun uploadSingleFile(@Header("auth") token: String, @Header("User-Agent") userAgent: String, @Body requestBody: RequestBody) : Call<ResponseBody>

    /**
     * 下载文件
     */
    @Streaming
    @GET("/third/scanner-file/scanner/downloadStore")
    fun downloadFile(@Header("auth") token: String, @Header("Range") range: String, @Query("guid") guid: String) : Call<ResponseBody>
}
