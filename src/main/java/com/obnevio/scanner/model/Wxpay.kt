/*
 * Serializable holder for a single discounted price string.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class Wxpay (var discountedPrice: String,
                        ) : Serializable
