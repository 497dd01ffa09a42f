package com.obnevio.selroria.bean

/**
 * Each entry's code is fixed in its constructor, so reordering entries does not change the codes.
 */
enum class VerifyError(val code: Int) {
    UPLOAD_FAIL(10000), // 上传失败
    VERIFY_FAIL(10001), //  检测失败
    EXCEPTION(18001), // API 18001 调用异常
    INVALID_PARAM(18002), // API 18002 参数非法异常
    ID_PHOTO_CHECK_ERROR(18037), /* 证照照检测失败 */
}
