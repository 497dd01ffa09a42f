/*
 * Shared constants: intent extra keys, activity request codes, web address strings, configuration
 * and experiment keys, intent action names and the log prefix. For every key the string value
 * itself is what gets stored and looked up, so renaming a constant is harmless but changing its
 * value breaks any reader or writer that still uses the old text.
 */
package com.evernote.android.multishotcamera

object MagicConstants {
    /**
     * The string value is the key itself, so its exact casing matters; lowercase keys such as
     * extra_max_img_count and uppercase ones such as EXTRA_IMAGE_LIST follow different styles and
     * must be kept exactly as written.
     */
    const val EXTRA_CAMERA_ADD_ESIGNATURE = "extra_camera_add_esignature"
    const val EXTRA_MAX_IMG_COUNT = "extra_max_img_count"
    const val EXTRA_IMAGE_LIST = "EXTRA_IMAGE_LIST"
    const val EXTRA_IMAGE = "EXTRA_IMAGE"
    const val EXTRA_INDEX = "EXTRA_INDEX"
    const val EXTRA_DOCUMENT_TITLE = "extra_document_title"
    const val EXTRA_FROM_CERTIFICATE = "EXTRA_FROM_CERTIFICATE"
    const val CERTI_SCAN = "certi_scan"
    const val EXTRA_HTML_CONTENT = "extra_html_content"
    const val EXTRA_WATERMARK = "extra_watermark"
    const val EXTRA_ANNOTATE_FILE_PATH = "extra_annotate_file_path"
    const val EXTRA_PDF_FROM_LOCAL_PHONE = "extra_pdf_from_local_phone"
    const val EXTRA_PDF_CONVERT = "extra_pdf_convert"
    const val EXTRA_TOOL_FEATURE_TYPE = "extra_tool_feature_type"

    /**
     * Request codes are hexadecimal, 0x353 (851) through 0x366 (870), and all are distinct so
     * results can be told apart; declaration order is not numeric, for example 0x35c precedes
     * 0x35b and 0x360 follows 0x362, so a new code must be checked against every value listed.
     */
    const val REQUEST_CODE_RECENT = 0x353
    const val REQUEST_CODE_CROP = 0x354
    const val REQUEST_CODE_SORT = 0x355
    const val REQ_IMAGE_DETAIL = 0x356
    const val REQUEST_CODE_RENAME = 0x357
    const val REQUEST_CODE_ALBUM = 0x358
    const val REQUEST_CODE_SETTING = 0x359
    const val REQUEST_CODE_EXPORT = 0x35a
    const val REQUEST_MARK_UP_PDF = 0x35c
    /**
     * The uppercase 0X prefix is the same hex literal, value 0x35b (859).
     */
    const val REQUEST_ANNOTATE = 0X35b
    const val REQUEST_CODE_ESIGNATURE = 0x35d
    const val REQUEST_CODE_WATERMARK = 0x35e
    const val REQUEST_CODE_SETTINGS = 0x35f
    const val REQUEST_CODE_LOGIN = 0x361
    const val REQUEST_CODE_PUZZLE = 0x362
    const val REQUEST_CODE_PDF_RENAME = 0x360
    /**
     * The three certificate-photo codes are 0x363 crop, 0x364 retake and 0x365 adjust, declared
     * out of numeric order.
     */
    const val REQUEST_IDSCAN_RETAKE = 0x364//证件照重拍
    const val REQUEST_IDSCAN_CROP = 0x363//证件照裁切
    const val REQUEST_IDSCAN_FILTER = 0x365//证件照图片调整
    const val REQUEST_CODE_ATTACH = 0x366


    /**
     * Fixed web address strings; HELP_URL keeps its percent-escaped path exactly as written.
     */
    const val HELP_URL = "https://scanner.example/hc/articles/%e5%bf%ab%e9%80%9f%e6%8c%87%e5%8d%97-3/"
    const val SETTING_HELP_CENTER = "https://app.scanner.example/b/f9T7Q"
    const val CONVERT_FEED_BACK = "https://feedback.example/f/vrUKPb"
    const val SETTING = "setting"


    /**
     * Keys naming configuration entries and A/B experiment winners; only the string value
     * identifies the entry.
     */
    const val SCANNER_RETAIN_DISCOUNT_CONFIGURATION = "scanner_retain_discount_configuration"
    const val SCANNER_RETAIN_DISCOUNT_ABTEST_WINNER = "scanner_retain_discount_abtest_winner"

    const val SCANNER_MEMBER_UPGRADE_BANNERS = "scanner_member_upgrade_banners"

    const val HIDE_REMOVE_WATERMARK_PAYWALL = "hide_remove_watermark_paywall"
    const val HIDE_CERTI_SCAN_PAYWALL = "hide_certi_scan_paywall"

    const val OCR_QUOTA_FREETRIAL = "ocr_quota_freetrial"
    const val OCR_QUOTA_INSUFFICIENT = "ocr_quota_insufficient"

    const val CERTIFICATE_MODE_PAYWALL_SEND_BACK = "certificatemode_paywall_sendback"
    const val PAGE_ME_PAYING = "page_me_paying"

    /**
     * Prefixed to every message by the lambda-based log helpers in MagicLog; the single-argument
     * loge does not use it.
     */
    const val LOG_TAG = "magic - "

    //发票地址
    const val SCANNER_INVOICE_URL = "scanner_invoice_url"

    //ab实验自定义水印 abtest
    const val SCANNER_WATER_MARK_ABTEST_WINNER = "scanner_water_mark_abtest_winner"
    const val APOLLO_SCANNER_COMMENT_INFO = "scanner_comment_info"
    const val SCANNER_ALIPAY_FREETRAIL_SECOND_CONFIRM= "scanner_alipay_freetrail_second_confirm"
    const val SCANNER_ALIPAY_FREETRAIL_SECOND_CONFIRM_HUAWEI= "scanner_alipay_freetrail_second_confirm_huawei"

    const val SCANNER_FREETRIAL_ABTEST_WINNER = "scanner_freetrial_abtest_winner"


    /**
     * Package-qualified intent action names for note-save completion and failure; sender and
     * receiver must use the identical string.
     */
    const val ACTION_SAVE_NOTE_FINISH = "com.obnevio.scannable.action.SAVE_NOTE_FINISH"
    const val ACTION_SAVE_NOTE_FAILED = "com.obnevio.scannable.action.SAVE_NOTE_FAILED"

    const val APOLLO_SCANNER_ID_PHOTO_HOT_SEARCH = "scanner_id_photo_hot_search"

    const val APOLLO_SCANNER_ID_PHOTO_NORMAL_SIZE = "scanner_id_photo_normal_size"
    const val PDF_AI_REGISTER_URL = "https://scanner.example/l/Tqe"
    const val PDF_AI_SERVICE_TERMS_URL = "https://www.scanner.example/legal/tos/yxai/"
    const val PDF_AI_HELP = "https://www.scanner.example/l/Tq4"

}
