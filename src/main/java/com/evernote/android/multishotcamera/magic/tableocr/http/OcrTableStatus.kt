/*
 * Pairs each table recognition state with a fixed integer code from zero to two.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import androidx.annotation.Keep

@Keep
enum class OcrTableStatus(val code: Int) {
    /**
     * 未解析
     */
    OCR_TABLE_IN_PROGRESS(0),

    /**
     * 已解析
     */
    OCR_TABLE_SUCCESS(1),

    /**
     * 解析失败
     */
    OCR_TABLE_FAILED(2)
}
