/*
 * Pairs a feature with an int range, default 0 through 99.
 */
package com.obnevio.scannable.abtest

import androidx.annotation.Keep

@Keep
data class FeatureWeightRange(val feature: Feature, var range: IntRange = 0 until 100) {

    fun contains(number: Int) = range.contains(number)
}
