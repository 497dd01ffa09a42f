/*
 * Holds four nullable dialog settings, each with a default value.
 */
package com.obnevio.scannable.bean

import androidx.annotation.Keep

@Keep
data class ExpiresDialogConfig(
    var count: Int? = 0,
    var detailTitle: String? = "",
    var isEnable: Int? = 1,
    var title: String? = ""
)
