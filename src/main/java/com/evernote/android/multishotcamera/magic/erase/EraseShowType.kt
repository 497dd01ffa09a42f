package com.evernote.android.multishotcamera.magic.erase

/**
 * 表示正在展示的图像类型。 RAW=原始图像 ERASED=擦除手写后的图像
 */
enum class EraseShowType {
    /**
     * Ordinals follow declaration order, so reordering changes ordinal() and comparisons.
     */
    RAW,
    ERASED,
}
