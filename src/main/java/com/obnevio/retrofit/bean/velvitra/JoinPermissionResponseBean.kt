package com.obnevio.retrofit.bean.velvitra

import com.obnevio.library.ocr.bean.CommonResponseBean

import java.io.Serializable

/**
 * Reply of getJoinPermission: the space's join permission, read only when the common status is 0.
 */
class JoinPermissionResponseBean : CommonResponseBean(), Serializable {
    var joinPermission: Int? = null
}
