package status

/**
 * Recognition state of one OCR image, stored in OcrImage.status as [value]. A new image starts in
 * IDENTIFYING; recognition ends in SUCCESS, NULL_CONTENT (no text found) or FAILED, and only a
 * failed image may be retried.
 */
enum class OcrStatus(val value: Int) {
    IDENTIFYING(0),
    IDENTIFY_SUCCESS(1),
    IDENTIFY_FAILED(2),
    IDENTIFY_NULL_CONTENT(3)
}
