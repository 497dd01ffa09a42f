package com.evernote.android.multishotcamera

/**
 * Edit state with two values: unchanged or changed.
 */
enum class ModifyState {
  CLEAN, // 无修改
  DIRTY; // 修改过
}
