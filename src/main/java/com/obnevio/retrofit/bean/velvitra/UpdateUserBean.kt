package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * The space's last editor as sent inside a space; only the nickname is shown.
 */
class UpdateUserBean : Serializable {
    @SerializedName("nickName")
    var nickName: String? = null
}
