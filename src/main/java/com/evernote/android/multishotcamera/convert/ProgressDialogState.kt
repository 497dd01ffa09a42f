/*
 * Codes 1 to 5 order the steps: upload, convert, download, then success or fail.
 */
package com.evernote.android.multishotcamera.convert

/**
 * 进度对话框的几个步骤
 */
enum class ProgressDialogState(val state: Int) {
    UPLOAD(1),
    CONVERT(2),
    DOWNLOAD(3),
    SUCCESS(4),
    FAIL(5)
}
