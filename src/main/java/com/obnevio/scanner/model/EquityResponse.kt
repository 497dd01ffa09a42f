/*
 * A serializable response with a status block, FreeBaseBean settings under free and noFree, and a
 * list of EntityBean. The nullable fields start as null. entity starts as an empty list and, since
 * its type is non-null, can never be null.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable
import java.util.ArrayList

@Keep
class EquityResponse : Serializable {
    var commonResponse: CommonResponse? = null
    var free: FreeBaseBean? = null

    var noFree: FreeBaseBean? = null

    var entity: ArrayList<EntityBean> = ArrayList()

    @Keep
    class FreeBaseBean(
        var ocr: Int,
        var cardScanMode: Boolean,
        var saveRecentDays: Int,
        var removeWaterMark: Boolean,
        var safeWaterMark: Boolean
    ) : Serializable

    @Keep
    class CommonResponse(
      var status: Int,
        var msg: String,
        var protoStatus: String
    ) : Serializable
}
