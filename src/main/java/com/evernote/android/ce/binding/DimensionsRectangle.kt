/*
 * Four float edges of a rectangle, converted to JSON by its adapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DimensionsRectangle(
    val top: Float,
    val left: Float,
    val bottom: Float,
    val right: Float
)
