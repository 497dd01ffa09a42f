package com.evernote.android.pagecam

/**
 * The sticky-note colour PageCam found. [value] is the id stored in the settings, [subType] the
 * "SubType" name in PageCam's result.
 */
enum class PageCamPostIt(val value: Int, val subType: String?) {
    NONE(0, null),
    ELEC_YELLOW(1, "ElectricYellow"),
    NEON_PINK(2, "NeonPink"),
    ELEC_BLUE(3, "ElectricBlue"),
    LIMEADE(4, "Limeade");

    companion object {
        /** Unknown ids give NONE. */
        @JvmStatic
        fun fromInt(value: Int): PageCamPostIt = values().firstOrNull { it.value == value } ?: NONE

        /** NONE unless the result is a sticky note of a known colour. */
        @JvmStatic
        fun fromResult(result: PageCamXmlResult): PageCamPostIt {
            if (result.docType != PageCamDocType.POST_IT) {
                return NONE
            }
            return values().firstOrNull { it.subType != null && it.subType.equals(result.processingSubType, ignoreCase = true) } ?: NONE
        }
    }
}
