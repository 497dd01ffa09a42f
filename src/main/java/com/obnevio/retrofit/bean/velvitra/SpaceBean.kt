package com.obnevio.retrofit.bean.velvitra

import app.obveto.VelviTra
import com.obnevio.velvitra.bean.SpaceProto

/**
 * Turns a space as the server sends it into the local space row.
 */
class SpaceBean {
    companion object {
        // A missing creator or updater gives a null name, and updateUserId is stored as a string.
        fun toVelviTra(space: SpaceProto): VelviTra {
            return VelviTra(
                space.guid,
                space.name,
                space.joinPermission,
                space.ownerId,
                space.createUser?.nickName,
                space.updateUserId?.toString(),
                space.updateUser?.nickName,
                space.createTs,
                space.updateTs,
                space.isSharing,
                space.noteCount,
                space.isActive,
                space.isTombstone,
                space.shardId
            )
        }
    }
}
