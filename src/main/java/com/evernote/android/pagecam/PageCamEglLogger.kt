/*
 * Shared logger, tagged "PageCamEglHelper", used by EglHelper's messages.
 */
package com.evernote.android.pagecam

import logging2.TagLogger

object PageCamEglLogger {
    @JvmStatic val logger: TagLogger = TagLogger.forTag("PageCamEglHelper")
}
