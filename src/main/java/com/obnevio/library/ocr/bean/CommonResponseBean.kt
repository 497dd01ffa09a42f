/*
 * Serializable base for responses whose Gson-mapped status, msg and protoStatus fields sit in a
 * nested commonResponse object, which starts as an empty child instance rather than null.
 */
package com.obnevio.library.ocr.bean

import androidx.annotation.Keep
import java.io.Serializable
import com.google.gson.annotations.SerializedName

@Keep
open class CommonResponseBean : Serializable {
    var commonResponse = CommonResponseChildBean()

    @Keep
    class CommonResponseChildBean : Serializable {
        @SerializedName("status")
        var status: Int = 0

        @SerializedName("msg")
        var msg: String = "" // 返回结果

        @SerializedName("protoStatus")
        var protoStatus: String = "" // 协议状态码
    }
}
