package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * One deleted item of a space update. type says what guid names: 1 space, 2 notebook, 3 note,
 * 4 member (user id).
 */
class TombstoneProto : Serializable {
    @SerializedName("type")
    var type: Int = 0

    @SerializedName("guid")
    var guid: String? = null
}
