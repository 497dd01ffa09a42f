package com.obnevio.library.ocr.bean

import androidx.annotation.Keep
import java.io.Serializable
import serialization.Column

@Keep
open class CommonResponseBean : Serializable {
    var commonResponse = CommonResponseChildBean()

    @Keep
    class CommonResponseChildBean {
        // Defaults are 0 and empty strings until set.
        @Column("status")
        var status: Int = 0

        @Column("msg")
        var msg: String = "" // 返回结果

        @Column("protoStatus")
        var protoStatus: String = "" // 协议状态码
    }
}
