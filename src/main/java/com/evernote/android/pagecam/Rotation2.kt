/*
 * Names rotations in degrees and two flips by negative codes, with a lenient lookup by degrees.
 */
package com.evernote.android.pagecam

enum class Rotation2(val value: Int) {

    NOP(0),
    ROTATE_CCW(90),
    ROTATE_UD(180),
    ROTATE_CW(270),
    FLIP_VERT(-1),
    FLIP_HORZ(-2);

    companion object {
        @JvmStatic
        fun fromValue(degrees: Int): Rotation2 {
            // Direct map to the Rotation2 enum values
            var rotation = values().find { it.value == degrees }

            // Secondary, mapping angle of rotation
            if (rotation == null && -90 == degrees) {
                // -90 is the same turn as 270, so it maps to ROTATE_CW.
                rotation = Rotation2.ROTATE_CW
            } else if (rotation == null) {
                // Any other unmatched value, such as 45, falls back to NOP.
                rotation = Rotation2.NOP
            }

            return rotation
        }
    }
}
