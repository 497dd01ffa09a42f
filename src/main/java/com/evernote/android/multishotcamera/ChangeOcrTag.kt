package com.evernote.android.multishotcamera

// 需要更换ocr文字
object ChangeOcrTag
