/*
 * Output formats, each with a string label and an id that doubles as a list position.
 */
package com.evernote.android.multishotcamera.view

import com.evernote.android.multishotcamera.R

enum class FileType(val id: Int, val resId: Int) {
    AUTO(0, R.string.amsc_auto),
    PDF(1, R.string.amsc_pdf),
    IMAGE(2, R.string.amsc_images),
    LONG_IMAGE(3, R.string.amsc_long_images),
    FILE(4, R.string.amsc_file),
    TEXT(5, R.string.amsc_text)
}
