package com.evernote.android.multishotcamera

/**
 *
 * 处理耗时时更新进度条
 * @param value 进度值
 * */
data class SaveProgress(val value: Int)
