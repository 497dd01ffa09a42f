/*
 * Pairs each of two user tiers with an integer level code.
 */
package com.obnevio.library.ocr.bean

enum class ScannerUserLevel(var level: Int) {
    FREE(1),
    ADVANCED(2)
}
