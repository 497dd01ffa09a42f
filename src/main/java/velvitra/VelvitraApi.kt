package velvitra

import bq.a
import bq.i_2
import bq.o_2
import com.obnevio.retrofit.bean.velvitra.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import oi.s_2

/**
 * Every endpoint shares the same path prefix and the same shape. It takes the token under the
 * "auth" annotation plus a JSON object the caller builds. The response type differs per call.
 * Join, request and processing return the common child bean. Limits return SpaceLimitBean. Every
 * note move, delete and restore returns UpdateDataBean.
 */
interface VelvitraApi {
    /**
     * 请求加入云空间
     */
    @o_2("third/cooperation-space/velvitra/requestJoinSpace")
    fun requestJoinSpace(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<CommonResponseBean.CommonResponseChildBean>

    /**
     * 检测是否可加入云空间
     */
    @o_2("third/cooperation-space/velvitra/getJoinPermission")
    fun getJoinPermission(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<JoinPermissionResponseBean>

    /**
     * 处理云空间的加入申请
     */
    @o_2("third/cooperation-space/velvitra/processJoinRequest")
    fun processJoinRequest(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<CommonResponseBean.CommonResponseChildBean>

    /**
     * 获取云空间的上限
     */
    @o_2("third/cooperation-space/velvitra/getSpaceLimits")
    fun getSpaceLimits(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<SpaceLimitBean>

    /**
     * 将笔记移入云空间
     */
    @o_2("third/cooperation-space/velvitra/moveInNote")
    fun moveInNote(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<UpdateDataBean>

    /**
     * 将笔记移出云空间
     */
    @o_2("third/cooperation-space/velvitra/moveOutNote")
    fun moveOutNote(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<UpdateDataBean>

    /**
     * 在云空间内移动笔记
     */
    @o_2("third/cooperation-space/velvitra/moveNoteAtSpace")
    fun moveNoteAtSpace(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<UpdateDataBean>

    /**
     * 删除笔记
     */
    @o_2("third/cooperation-space/velvitra/deleteNote")
    fun deleteNote(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<UpdateDataBean>

    /**
     * 恢复删除的笔记
     */
    @o_2("third/cooperation-space/velvitra/restoreNote")
    fun restoreNote(
        @i_2("auth") token: String,
        @a jsonObject: com.google.gson.o_2
    ): s_2<UpdateDataBean>
}
