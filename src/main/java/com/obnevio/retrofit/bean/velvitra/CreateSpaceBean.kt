/*
 * Holds a space returned in a common response and turns it into a VelviTra. It passes the space's
 * fields in order, converts the updater id to text, and uses an empty nickname when the creator or
 * updater user is missing.
 */
package com.obnevio.retrofit.bean.velvitra

import com.obnevio.library.ocr.bean.CommonResponseBean
import com.obnevio.velvitra.bean.SpaceProto

import app.obveto.VelviTra

import java.io.Serializable

class CreateSpaceBean : CommonResponseBean(), Serializable {
    /**
     * Starts as an empty SpaceProto, so toVelviTra reads its fields without null checks.
     */
    var space: SpaceProto = SpaceProto()

    companion object {
        // The arguments are matched to VelviTra's constructor by position, so their order must
        // follow its parameter list.
        fun toVelviTra(bean: CreateSpaceBean): VelviTra {
            return VelviTra(
                bean.space.guid,
                bean.space.name,
                bean.space.joinPermission,
                bean.space.ownerId,
                bean.space.createUser?.nickName ?: "",
                bean.space.updateUserId.toString(),
                bean.space.updateUser?.nickName ?: "",
                bean.space.createTs,
                bean.space.updateTs,
                bean.space.isSharing,
                bean.space.noteCount,
                bean.space.isActive,
                bean.space.isTombstone,
                bean.space.shardId
            )
        }
    }
}
