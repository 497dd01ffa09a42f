package com.evernote.android.multishotcamera

/**
 * Ordered steps; ordinal follows FIRST to THIRD.
 */
enum class ScanStep {
  FIRST, //第一步
  SECOND,// 第二步
  THIRD, //第三步
}
