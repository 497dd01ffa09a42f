package com.obnevio.retrofit.bean.velvitra

import java.io.Serializable
import com.google.gson.annotations.SerializedName

/**
 * The space's creator as sent inside a space; only the nickname is shown.
 */
class CreateUserBean : Serializable {
    @SerializedName("nickName")
    var nickName: String? = null
}
