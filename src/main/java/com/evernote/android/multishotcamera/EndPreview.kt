package com.evernote.android.multishotcamera

data class EndPreview(val end: Long)
