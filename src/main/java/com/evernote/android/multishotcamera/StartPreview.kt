package com.evernote.android.multishotcamera

// 拍照，相册生成数据
data class StartPreview(val start: Long)
