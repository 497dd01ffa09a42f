/*
 * Two kinds of annotation target: an image or a PDF.
 */
package com.evernote.android.multishotcamera

enum class AnnotateType {
    IMAGE,
    PDF
}
