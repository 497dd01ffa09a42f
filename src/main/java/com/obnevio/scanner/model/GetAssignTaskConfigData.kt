/*
 * Holds the list of AssignTaskSkuConfig entries found under the config key.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class GetAssignTaskConfigData (
  val config:List<AssignTaskSkuConfig>
)
