/*
 * States an erase-handwriting task reports: loading, outcome and usage limits.
 */
package com.evernote.android.multishotcamera.magic.erase

/**
 * 表示当前擦除手写任务的状态
 */
enum class EraseStatus {
    LOADING,
    SUCCESS,
    FAIL,
    ADVANCED_REACHED_LIMIT,
    FREE,
    FREE_REACHED_LIMIT,
}
