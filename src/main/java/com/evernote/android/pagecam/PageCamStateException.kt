/*
 * An IllegalStateException subtype for PageCam state errors that carries only a message.
 */
package com.evernote.android.pagecam

class PageCamStateException(message: String) : IllegalStateException(message)
