/*
 * Request parameters holding one assignTask string, with @Keep guarding the class from code
 * shrinking.
 */
package com.obnevio.scanner.request

import androidx.annotation.Keep

@Keep
data class GetAssignTaskConfigRequestParams(
        val assignTask: String
)
