/*
 * Wraps the GetAssignTaskConfigData found under a response's data key.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class GetAssignTaskConfigResponse(
 val data: GetAssignTaskConfigData
)
