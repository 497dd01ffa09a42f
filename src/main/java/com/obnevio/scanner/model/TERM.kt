/*
 * Billing terms, each carrying its name as a string.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

@Keep
enum class TERM(var term : String) {
    MONTHLY("MONTHLY"),
    ANNUALLY("ANNUALLY")
}
