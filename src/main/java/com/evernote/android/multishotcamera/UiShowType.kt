package com.evernote.android.multishotcamera

/**
 * The three ways an image can be displayed.
 */
enum class UiShowType {
  RAW, COLORED, ENHANCE,
}
