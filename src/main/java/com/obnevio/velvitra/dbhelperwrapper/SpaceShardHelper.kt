package com.obnevio.velvitra.dbhelperwrapper

import app.velvitra.VelviTraHelper
import oi.s

object SpaceShardHelper {

    /**
     * 根据空间ID获取shardId
     */
    fun getShardId(spaceId: String?): s<String> {
        // Callers should check for an empty string, the value supplied in place of a shard id.
        return VelviTraHelper().getShareId(spaceId)
            .Z0(bj.a.c())
            .w0(ri.a.c())
            .C0("")
    }
}
