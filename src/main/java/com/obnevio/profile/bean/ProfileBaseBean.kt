package com.obnevio.profile.bean

import androidx.annotation.Keep

/**
 * Common part of the sharing and contact replies. code is the server's own code from the JSON
 * body; httpCode is set by the presenter after parsing (or to a local code when no body was read).
 */
@Keep
open class ProfileBaseBean {
    var httpCode: Int = 0
    var code: Int = 0
}
