package com.evernote.android.multishotcamera

data class PreviewData(val ocrResult: List<OcrResult>)
