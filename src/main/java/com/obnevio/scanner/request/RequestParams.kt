package com.obnevio.scanner.request

import androidx.annotation.Keep

/**
 * Body of the member function list request; the callers send type 1.
 */
@Keep
data class RequestParams(
        val type: Int
)
