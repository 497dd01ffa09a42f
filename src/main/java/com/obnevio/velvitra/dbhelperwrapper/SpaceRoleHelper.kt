package com.obnevio.velvitra.dbhelperwrapper

import app.velvitra.VelviTraMemberHelper
import oi.s

object SpaceRoleHelper {

    fun getRole(spaceId: String?): s<Int> {
        // Callers should check for -1, the value supplied in place of a role.
        return VelviTraMemberHelper().getRoleBySpaceIdAndUserId(spaceId)
            .Z0(bj.a.c())
            .w0(ri.a.c())
            .C0(-1)
    }
}
