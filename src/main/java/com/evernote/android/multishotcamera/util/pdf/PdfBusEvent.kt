/*
 * Carries a content string and a code string, both initially empty.
 */
package com.evernote.android.multishotcamera.util.pdf

import androidx.annotation.Keep

@Keep
class PdfBusEvent {
    var content = ""
    var code = ""
}
