/*
 * Normalizes a rotation angle in degrees into the range 0 to 359.
 */
package com.evernote.android.multishotcamera.util

object AngleUtil {

    /**
     * Adding 360 before the second modulo handles negative input: -90 gives (-90 + 360) % 360 =
     * 270, and 450 gives 90.
     */
    fun limitAngleDegree(degree: Int) = (degree % 360 + 360) % 360
}
