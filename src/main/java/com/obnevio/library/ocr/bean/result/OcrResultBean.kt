/*
 * Holds one OCR response as a Gson-mapped object: the image direction, a log id, a result count
 * and the list of recognized text pieces. Each text piece carries a box given by left, top, width
 * and height. Fields map to snake_case JSON keys through @SerializedName, and @Keep stops code
 * shrinking from renaming the classes and fields, so the keys still match. addWordsResult lets a
 * result be built by hand, one piece at a time.
 */
package com.obnevio.library.ocr.bean.result

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class OcrResultBean {
    // OCR识别返回的图像方向
    @SerializedName("direction")
    var direction = 0
    @SerializedName("log_id")
    var logId: Long = 0
    // 识别结果数
    @SerializedName("words_result_num")
    var wordsResultNum = 0
    // 识别出的文字列表
    @SerializedName("words_result")
    var wordsResult: MutableList<WordsResult>? = null

    /**
     * The list stays null until the first call creates it. wordsResultNum is not touched here, so
     * code that builds results this way must set the count itself.
     */
    fun addWordsResult(word: WordsResult) {
        if (wordsResult == null) {
            wordsResult = ArrayList()
            wordsResult!!.add(word)
        } else {
            wordsResult!!.add(word)
        }
    }

    override fun toString(): String {
        return "RecognizeResultBean{" +
                "logId=" + logId +
                "wordsResultNum=" + wordsResultNum +
                "direction=" + direction +
                "wordsResult=" + wordsResult +
                "'}"
    }


    @Keep
    inner class WordsResult {
        @SerializedName("location")
        var location: OcrLocation? = null
        @SerializedName("words")
        var words: String? = null

        override fun toString(): String {
            return "WordsResult{" +
                    "location=" + location +
                    "words=" + words +
                    "'}"
        }

        /**
         * The four fields give the text piece's box as a left-top corner plus a size.
         */
        @Keep
        inner class OcrLocation {
            @SerializedName("width")
            var width = 0
            @SerializedName("top")
            var top = 0
            @SerializedName("left")
            var left = 0
            @SerializedName("height")
            var height = 0

            override fun toString(): String {
                return "OcrLocation{" +
                        "width=" + width +
                        "top=" + top +
                        "left=" + left +
                        "height=" + height +
                        "'}"
            }
        }
    }
}
