package com.evernote.android.multishotcamera.magic.puzzle.view

/**
 * 触控模式
 */
enum class TouchMode {
    // 拖动
    MODE_DRAG,

    // 缩放
    MODE_ZOOM,

    // 无
    MODE_NONE
}
