/*
 * Lists the image output formats and maps lowercase text names to them.
 */
package com.evernote.android.pagecam

/**
 * Image format options.
 */
enum class ImageFormat2 {
    DEFAULT,
    RAW,
    JPEG,
    PNG,
    PNG_NO_FRAME,
    PDF,
    INVALID;

    companion object {
        /**
         * Only the listed lowercase names match; null, other spellings and unlisted names all give
         * INVALID.
         */
        fun fromName(string: String?): ImageFormat2 {
            return when (string) {
                "default" -> DEFAULT
                "pdf" -> PDF
                "png" -> PNG
                "raw" -> RAW
                "jpeg" -> JPEG
                "invalid" -> INVALID
                else -> INVALID
            }
        }
    }
}
