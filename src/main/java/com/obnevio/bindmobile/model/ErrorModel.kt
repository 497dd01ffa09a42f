/*
 * One error entry of a binding response, which holds only a code string.
 */
package com.obnevio.bindmobile.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ErrorModel(val code: String): Serializable
