/*
 * Distinguishes annotation input given as an image versus a file path.
 */
package com.evernote.android.multishotcamera

enum class AnnotateSourceType {
    IMAGE,
    FILE_PATH
}
