/*
 * Adds an integer ocrLeft and a string ocrResult to the inherited commonResponse block; toString
 * prints all three.
 */
package com.obnevio.library.ocr.bean

import androidx.annotation.Keep

@Keep
class RecognitionResult : CommonResponseBean() {
    var ocrLeft = 0
    var ocrResult = ""
    override fun toString(): String {
        return "RecognitionResult(ocrLeft=$ocrLeft, ocrResult=$ocrResult, CommonResponseBean=$commonResponse)"
    }
}
