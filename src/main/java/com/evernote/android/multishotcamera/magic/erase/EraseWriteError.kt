/*
 * Pairs each writing-erase outcome with a numeric code and a message string.
 */
package com.evernote.android.multishotcamera.magic.erase

enum class EraseWriteError(val code: Int, val msg: String) {
    SUCCESS(8200, "成功返回"),
    SERVER_FAIL(8500, "处理异常"),
    UN_AUTHORIZED(8401, "Unauthorized"),
    BAD_REQUEST(8400, "Bad Request"),
    PARAMETER_ERROR(1504, "参数异常"),
    REACHED_LIMIT(1511, "触达限制"),
}
