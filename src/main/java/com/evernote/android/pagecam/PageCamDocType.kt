/*
 * Pairs each document type with a scan mode and an output format, and resolves the final type from
 * a type name, the confidence of the detected quad, a processing hint, text features and the
 * processing unit. resolve sorts the confidence into low, medium and high bands around a
 * threshold, and each band decides the type differently.
 */
package com.evernote.android.pagecam

/**
 * Only PHOTO yields JPEG output. Every other type uses ImageFormat2.DEFAULT.
 */
enum class PageCamDocType(val pageCamMode: ScanMode, val outputFormat: ImageFormat2) {
    PHOTO(ScanMode.TRANSFORM, ImageFormat2.JPEG),
    DOCUMENT(ScanMode.PLAIN, ImageFormat2.DEFAULT),
    COLOR_DOCUMENT(ScanMode.POSTER, ImageFormat2.DEFAULT),
    POST_IT(ScanMode.POSTIT, ImageFormat2.DEFAULT),
    BUSINESS_CARD(ScanMode.AUTO, ImageFormat2.DEFAULT),
    SCANNER(ScanMode.SCANNER, ImageFormat2.DEFAULT),
    PHOTO_TRANSFORMED(ScanMode.PHOTO, ImageFormat2.DEFAULT);

    companion object {
        /**
         * Any name not listed, including "Poster", maps to PHOTO, while "Unspecified" and
         * "Undefined" return null so that resolve can fall back on other inputs.
         */
        private fun fromTypeName(type: String): PageCamDocType? {
            when (type) {
                "Unspecified" -> return null
                "Undefined" -> return null
                "A4" -> return DOCUMENT
                "Legal" -> return DOCUMENT
                "Letter" -> return DOCUMENT
                "Whiteboard" -> return DOCUMENT
                "Object" -> return DOCUMENT
                "PenDoc" -> return DOCUMENT
                "Receipt" -> return DOCUMENT
                "Moleskine" -> return DOCUMENT
                "BookPage" -> return DOCUMENT
                "BusinessCard" -> return BUSINESS_CARD
                "3MPostIt" -> return POST_IT
                "3MPostItHolder" -> return POST_IT
                else -> return PHOTO
            }
        }

        fun resolve(
                type: String,
                position: PageCamQuad?,
                processingType: ProcessingMode?,
                documentFeatures: PageCamDocFeatures,
                processingUnit: ProcessingUnit,
        ): PageCamDocType {
            val actualType = fromTypeName(type)
            // A missing quad counts as confidence 0, which falls in the low band when the
            // threshold is 60.
            val confidence = position?.getConfLevel() ?: 0
            // The threshold is 0 only for printed text that has a title or a query, so in that
            // case any non-negative confidence counts as high.
            val threshold = if (documentFeatures.textType != PrintType.PRINTED
                    || (documentFeatures.title.isNullOrEmpty()
                    && documentFeatures.query.isNullOrEmpty())) {
                60
            } else {
                0
            }
            // Low band: with threshold 60, a confidence of 25 is below 30, so the GPU gives PHOTO
            // and the CPU gives DOCUMENT only for printed text.
            return if (confidence < threshold / 2) {
                if (processingUnit == ProcessingUnit.GPU) PHOTO else {
                    if (documentFeatures.textType == PrintType.PRINTED) DOCUMENT else PHOTO
                }
            } else if (confidence >= threshold) {
                // High band: with confidence 70, "Receipt" gives DOCUMENT, while "Unspecified"
                // falls back to the processing hint's type and then to DOCUMENT.
                actualType ?: processingType?.docType ?: DOCUMENT
            } else {
                //Medium confidence: PenDoc/Poster on CPU, or an unknown type, is decided by the text type
                if ((processingUnit == ProcessingUnit.CPU)
                        && (type == "PenDoc" || type == "Poster")) {
                    if (documentFeatures.textType == PrintType.HANDWRITTEN
                            || documentFeatures.textType == PrintType.PRINTED) DOCUMENT else PHOTO
                } else {
                    // For example, confidence 45 with "BusinessCard" stays BUSINESS_CARD, and
                    // "Undefined" becomes DOCUMENT for handwritten or printed text and PHOTO
                    // otherwise.
                    actualType ?: if (documentFeatures.textType == PrintType.HANDWRITTEN
                            || documentFeatures.textType == PrintType.PRINTED) DOCUMENT else PHOTO
                }
            }
        }
    }
}
