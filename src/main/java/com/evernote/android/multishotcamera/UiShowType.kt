package com.evernote.android.multishotcamera

/**
 * The ways an image can be displayed: as shot, colored, enhanced, transformed, or as the image the
 * service generated from it.
 */
enum class UiShowType {
  RAW, COLORED, ENHANCE, TRANSFORMED, GEN,
}
