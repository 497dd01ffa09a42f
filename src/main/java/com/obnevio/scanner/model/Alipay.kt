/*
 * Serializable holder for a single mutable discounted price, stored as a string.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class Alipay(var discountedPrice: String) : Serializable
