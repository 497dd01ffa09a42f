package com.evernote.android.pagecam

import logutil.AndroidLogger

/**
 * Shared top-level logger; NativeLoader uses it to report load success and failure.
 */
val logger = AndroidLogger("PageCamNativeLoader")
