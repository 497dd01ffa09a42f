/*
 * Declares the top-level logger used by this package's native loader.
 */
package com.evernote.android.pagecam

import logging2.TagLogger

val logger = TagLogger.forTag("PageCamNativeLoader")
