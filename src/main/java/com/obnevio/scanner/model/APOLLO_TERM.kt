/*
 * Four enum constants, each holding a mutable term string equal to its own name.
 */
package com.obnevio.scanner.model

import androidx.annotation.Keep

@Keep
enum class APOLLO_TERM(var term: String) {
    MONTHLY("MONTHLY"),
    MONTHLY_RECURRING("MONTHLY_RECURRING"),
    ANNUALLY("ANNUALLY"),
    ANNUALLY_RECURRING("ANNUALLY_RECURRING")
}
