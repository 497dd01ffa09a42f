/*
 * Holds the size and page limits for PDF conversion, the free-trial offer codes and the
 * mini-program paths. It also has a helper that normalises offer codes.
 */
package com.evernote.android.multishotcamera.convert

object ConvertConstant {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    const val MAX_PDF_FILE_SIZE = 100 * 1024 * 1024
    const val MAX_PDF_AI_FILE_SIZE = 50 * 1024 * 1024
    /**
     * A page count, not bytes, unlike the two limits above.
     */
    const val MAX_PDF_AI_PAGE_NUM = 50
    const val OFFER_CODE_WORD_FREE_TRIAL = "pdf_to_word_free_trial"
    const val OFFER_CODE_EXCEL_FREE_TRIAL = "pdf_to_excel_free_trial"

    const val MINI_PROGRAMMER_ID = "<MINI_PROGRAM_ID>"
    /**
     * Both paths end in a query key, so callers append the value.
     */
    const val MINI_PROGRAMMER_SHARE_PATH = "pages/share-for-multiple-image/share-for-multiple-image?recordId="
    const val MINI_PROGRAMMER_IMPORT_PATH = "pages/upload/upload?userID="

    /**
     * 返回规范的OfferCode：与免费试用OfferCode不区分大小写相同时返回对应常量，否则返回原值
     */
    fun getRealOfferCode(offerCode: String): String {
        //不区分大小写统一按原值处理
        return (offerCode
                .takeIf { !it.equals(OFFER_CODE_WORD_FREE_TRIAL, ignoreCase = true) } ?: OFFER_CODE_WORD_FREE_TRIAL)
                .takeIf { !offerCode.equals(OFFER_CODE_EXCEL_FREE_TRIAL, ignoreCase = true) } ?: OFFER_CODE_EXCEL_FREE_TRIAL
    }
}
