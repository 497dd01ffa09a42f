/*
 * Declares the HTTP calls for a shared cloud space: joining it, checking join permission and
 * limits, verifying signed requests, and moving, deleting and restoring notes in it. Retrofit
 * builds the implementation from this interface. Every method is a POST to a path under
 * third/cooperation-space/velvitra/, carries the caller's token in the auth header and sends a
 * caller-built Gson JsonObject as the body. No body field names are fixed here, so each caller
 * must build the JSON the server expects. Results come back as RxJava Observables of response
 * beans, and the five note operations share UpdateDataBean.
 */
package velvitra

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import com.obnevio.library.ocr.bean.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import io.reactivex.Observable

/**
 * Paths are relative, so they resolve against the base URL of the Retrofit instance that creates
 * this interface. requestJoinSpace, processJoinRequest and verifySignature return only the common
 * response bean, while getJoinPermission and getSpaceLimits have their own result types.
 */
interface VelvitraApi {
    /**
     * 请求加入云空间
     */
    @POST("third/cooperation-space/velvitra/requestJoinSpace")
    fun requestJoinSpace(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * 检测是否可加入云空间
     */
    @POST("third/cooperation-space/velvitra/getJoinPermission")
    fun getJoinPermission(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<JoinPermissionResponseBean>

    /**
     * 处理云空间的加入申请
     */
    @POST("third/cooperation-space/velvitra/processJoinRequest")
    fun processJoinRequest(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * 获取云空间的上限
     */
    @POST("third/cooperation-space/velvitra/getSpaceLimits")
    fun getSpaceLimits(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<SpaceLimitBean>

    /**
     * 校验带签名的请求
     */
    @POST("third/cooperation-space/velvitra/verifySignature")
    fun verifySignature(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<CommonResponseBean.CommonResponseChildBean>

    /**
     * 将笔记移入云空间
     */
    @POST("third/cooperation-space/velvitra/moveInNote")
    fun moveInNote(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<UpdateDataBean>

    /**
     * 将笔记移出云空间
     */
    @POST("third/cooperation-space/velvitra/moveOutNote")
    fun moveOutNote(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<UpdateDataBean>

    /**
     * 在云空间内移动笔记
     */
    @POST("third/cooperation-space/velvitra/moveNoteAtSpace")
    fun moveNoteAtSpace(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<UpdateDataBean>

    /**
     * 删除笔记
     */
    @POST("third/cooperation-space/velvitra/deleteNote")
    fun deleteNote(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<UpdateDataBean>

    /**
     * 恢复删除的笔记
     */
    @POST("third/cooperation-space/velvitra/restoreNote")
    fun restoreNote(
        @Header("auth") token: String,
        @Body jsonObject: com.google.gson.JsonObject
    ): Observable<UpdateDataBean>
}
