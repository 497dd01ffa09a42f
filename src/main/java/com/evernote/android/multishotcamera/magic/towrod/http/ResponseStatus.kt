/*
 * Maps server status codes to named outcomes: SUCCESS is 0, and the other entries are error codes
 * in the 18000 and 50000 ranges.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

enum class ResponseStatus(val code: Int) {
    SUCCESS(0),
    EXCEPTION(18001),
    INVALID_PARAM(18002),
    DATA_CONFLICT(18007),
    INTERNAL(18011),
    PAGINATION_ERROR(18026),
    LOCKED(18027),
    // 上传文件大小超限制
    EXCEED_PDF_FILE_SIZE_MAX(18031),
    // 上传流量超配额
    EXCEED_UPLOAD_QUOTA(18032),
    // 已超过转换次数或文件大小限制
    EXCEED_FREE_TRIAL_LIMIT(50000),
    // 已超过转换次数或转换页数限制
    EXCEED_ADVANCED_LIMIT(50001),
    // 转换页数或转换次数达上限
    EXCEED_ADVANCED_UPLOAD_QUOTA(50002)
}
