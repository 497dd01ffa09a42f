/*
 * Holds one page's restorable state: its images, view size, real pixel size, template, index and
 * watermark text. The helpers change the image list in place, so anything holding that list sees
 * the change.
 */
package com.evernote.android.multishotcamera.magic.puzzle.bean

import androidx.annotation.Keep

/**
 * @Names：只管理单页数据
 * 保存可以恢复的数据信息
 */
@Keep
data class PuzzlePageInfo(
    var puzzleImageInfoList: MutableList<PuzzleImageInfo>,
    var pageViewSize: PageViewSize,
    var pageRealWidth: Float = 0f,
    var pageRealHeight: Float = 0f,
    var pageTemplate: PageTemplate,
    var pageIndex: Int,
    var waterMarkText: String = ""
) {
    fun addImageInfo(imgInfo: PuzzleImageInfo) {
        puzzleImageInfoList.add(imgInfo)
    }

    fun removeImageInfo(imgInfo: PuzzleImageInfo) {
        puzzleImageInfoList.remove(imgInfo)
    }
}
