package com.evernote.android.multishotcamera

import com.obnevio.library.ocr.bean.result.OcrResultBean

data class PreviewData(val ocrResult: List<OcrResultBean>)
