/*
 * Serializable collaboration-space event: type holds one of the companion codes 0–3, or -1 until
 * set, and spaceId names the affected space.
 */
package com.obnevio.websocket.bean

import java.io.Serializable

class WebSocketVelviTraBean: Serializable {
    /** 协作空间消息类型 */
    var type = -1
    /** 协作空间Id */
    var spaceId = ""

    companion object{
        /** 普通消息*/
        val NORMAL = 0
        /** 用户被移除协作空间 */
        val REMOVE_MEMBER =  1
        /** 协作空间被删除 */
        val DELETE_SPACE = 2
        /** 协作空间笔记分享被停止 */
        val STOP_SHARE_SPACE =3
    }
}
