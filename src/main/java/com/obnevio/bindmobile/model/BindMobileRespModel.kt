/*
 * Response of a mobile-binding request, holding a success flag, the bound phone number and error
 * codes.
 */
package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class BindMobileRespModel(
  val success: Boolean,
  val phoneNumber: String?,
  val errors: List<ErrorModel>?
): Serializable
