package com.evernote.android.multishotcamera

data class PreviewMask(val show: Boolean)
