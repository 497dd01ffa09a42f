/*
 * Extends CommonResponseBean, carrying the connection check result in its data field.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep
import com.obnevio.library.ocr.bean.CommonResponseBean

@Keep
data class C2tCheckConnectionResponseBean(
    val data: C2tCheckConnectionDataBean
) : CommonResponseBean()
