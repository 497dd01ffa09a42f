/*
 * Turns a list of Image records into paged puzzle layouts held in LiveData for the UI.
 * loadDataFromDb fills imageListData, and prepareData must follow it: it sizes the page from the
 * screen width and PuzzleSettings, splits the images into pages of row × column cells, then
 * handleItemPageData reads each image's bounds and builds a matrix that fits the image into its
 * cell. Later edits (adding pages, moving or removing images, replacing one image) change the
 * lists inside the LiveData values in place without setting imageListData or pageInfoList again.
 * deleteImage and addEmptyPage signal through deleteImgSuccess and addPageSuccess instead.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.graphics.BitmapFactory
import android.graphics.RectF

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzlePageInfo
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.helper.AppHelper

import app.logging.LogForest

import bitmaputil.DisplayUtils

class PuzzleImageViewModel: ViewModel() {
    /**
     * 图片列表
     */
    val imageListData = MutableLiveData<MutableList<Image>>()

    /**
     * 拼图生成后的页面信息列表
     */
    val pageInfoList = MutableLiveData<MutableList<PuzzlePageInfo>>()

    val deleteImgSuccess = MutableLiveData<PuzzleImageInfo>()

    val addPageSuccess = MutableLiveData<Boolean>()

    val itemSpace = DisplayUtils.dpToPx(10f)

    /**
     * Filled by calculateRealPageSize during prepareData and 0 until then, so a page added by
     * addEmptyPage before that gets zero size.
     */
    var pageRealWidth = 0f
    var pageRealHeight = 0f

    /**
     * Null is turned into an empty string wherever it is copied into a page.
     */
    var waterMarkStr: String? = ""

    var mScreenWidth = AppHelper.getScreenWidthPixels().toInt()
    var mScreenHeight = AppHelper.getScreenHeightPixels().toInt()

    init {
        logForceD("magic - ", "screenWidth:$mScreenWidth,screenHeight:$mScreenHeight")
    }

    /**
     * 删除1张图片
     */
    fun deleteImage(info: PuzzleImageInfo?) {
        // A null info is ignored and posts nothing.
        if (info == null) {
            return
        }
        val deleteImg = info.image
        val currImageList = imageListData.value
        // The list is changed in place, so imageListData observers are not notified;
        // deleteImgSuccess carries the whole info, including its pageIndex, to observers.
        currImageList?.remove(deleteImg)
        deleteImgSuccess.value = info
    }

    /**
     * 从传入的图片列表创建数据,为空时使用预览图片列表
     */
    fun loadDataFromDb(imgList: ArrayList<Image>?) {
        // A null or empty argument falls back to PreviewInfo.previewImageList; either way
        // toMutableList stores a new list, so later in-place edits don't change the caller's list.
        if (imgList == null || imgList.isEmpty()) {
            val defList = PreviewInfo.previewImageList
            imageListData.value = defList.toMutableList()
        } else {
            imageListData.value = imgList.toMutableList()
        }
    }

    private fun calculateRealPageSize() {
        // 根据纸张的宽高比设置好页面宽高
        val pageViewSize = PuzzleSettings.pageSize
        // Page width is 90% of the screen width, and height follows the paper's height/width
        // ratio; e.g. a 1000 px screen gives 900 px, and a size of 210 wide by 297 high gives 900
        // × 297 / 210 ≈ 1272.9 px.
        pageRealWidth = AppHelper.getScreenWidthPixels().toFloat() * 0.9f
        pageRealHeight = pageRealWidth * pageViewSize.height / pageViewSize.width
        logForceD(
            "magic - ",
            "calculateRealPageSize pageRealWidth:$pageRealWidth,pageRealHeight:$pageRealHeight"
        )
    }

    fun addEmptyPage() {
        val currPageList = pageInfoList.value
        if (currPageList != null) {
            // The new page starts empty, takes the current page count as its index so it follows
            // the last page, and uses the current settings and page dimensions.
            val addPageInfo = PuzzlePageInfo(
                mutableListOf(),
                PuzzleSettings.pageSize,
                pageRealWidth,
                pageRealHeight,
                PuzzleSettings.pageTemplate,
                currPageList.size,
                waterMarkStr ?: ""
            )
            currPageList.add(addPageInfo)
        }
        // Set to true even when pageInfoList has no value and nothing was added.
        addPageSuccess.value = true
    }

    fun prepareData() {
        try {
            val currList = imageListData.value
            if (currList == null) {
                return
            }
            calculateRealPageSize()
            logForceD("magic - ", "puzzle imageListSize:${currList.size}")
            // Cells per page; e.g. with 3 columns and 3 rows this is 9, so 20 images open pages at
            // indexes 0, 9 and 18, giving pages 0, 1 and 2 with 9, 9 and 2 images. A zero row or
            // column makes the modulo below throw; the catch logs it and pageInfoList keeps its
            // old value.
            val imageCount = PuzzleSettings.pageTemplate.row * PuzzleSettings.pageTemplate.column
            // 这里是构建PuzzleImageInfo的临时变量
            var listItemPageImage = mutableListOf<PuzzleImageInfo>()
            // 最终的拼图数据源
            val listPageInfo = mutableListOf<PuzzlePageInfo>()
            currList.forEachIndexed { index, image ->
                if (index % imageCount == 0) {
                    // listItemPageImage is reassigned to the new page's own list, so the else
                    // branch appends the following images to the page just added.
                    listItemPageImage = mutableListOf(
                        PuzzleImageInfo(
                            image = image,
                            pageIndex = listPageInfo.size
                        )
                    )
                    val pageInfo = PuzzlePageInfo(
                        listItemPageImage,
                        PuzzleSettings.pageSize,
                        pageRealWidth,
                        pageRealHeight,
                        PuzzleSettings.pageTemplate,
                        listPageInfo.size
                    )
                    listPageInfo.add(pageInfo)
                } else {
                    listItemPageImage.add(
                        PuzzleImageInfo(
                            image = image,
                            // 因为index是从0开始计数,而pageIndex也是从0开始计数,所以这里要-1才对,等同于当前页面pageInfo的size-1
                            pageIndex = listPageInfo.size - 1
                        )
                    )
                }
            }
            logForceD("magic - ", "listPageInfo:$listPageInfo")

            // Watermark and geometry are applied only after all pages exist; an exception inside
            // one page's layout is caught there, so it skips the rest of that page but not the
            // other pages.
            listPageInfo.forEach { pageInfo ->
                pageInfo.waterMarkText = waterMarkStr ?: ""
                handleItemPageData(
                    pageInfo,
                    pageRealWidth,
                    pageRealHeight
                )
            }
            // A new list replaces the old value, so observers get one update with all pages, and
            // earlier pages and changes made through addImgToPage or addEmptyPage are dropped.
            pageInfoList.value = listPageInfo
        } catch (throwable: Throwable) {
            logErr("prepareData exception:$throwable")
        }
    }

    fun addImgToPage(pageIndex: Int, imageInfo: PuzzleImageInfo) {
        val currList = pageInfoList.value
        if (currList != null) {
            // pageIndex must be within the current page list or this lookup throws; with no page
            // list the call does nothing.
            val pageInfo = currList[pageIndex]
            pageInfo.addImageInfo(imageInfo)
        }
    }

    /**
     * 从页面删除图片
     */
    fun removeImgFromPage(imageInfo: PuzzleImageInfo) {
        val currList = pageInfoList.value
        if (currList != null) {
            // The page is found by the info's own pageIndex, which must still match the page that
            // holds it.
            val pageInfo = currList[imageInfo.pageIndex]
            pageInfo.removeImageInfo(imageInfo)
        }
    }

    private fun handleItemPageData(dstPageInfo: PuzzlePageInfo, pageWidth: Float, pageHeight: Float) {
        try {
            val pageTemplate = PuzzleSettings.pageTemplate
            val pageSpace = DisplayUtils.dpToPx(10f)
            // Cells divide the page minus a 10 dp margin on each side; e.g. a 900 px page, a 30 px
            // margin and 3 columns give itemWidth (900 − 60) / 3 = 280, and the image area is 90%
            // of that, 252.
            val itemWidth = (pageWidth - pageSpace * 2f) / pageTemplate.column
            val itemHeight = (pageHeight - pageSpace * 2f) / pageTemplate.row
            val realItemWidth = itemWidth * 0.9f
            val realItemHeight = itemHeight * 0.9f
            logForceD(
                "magic - ",
                "pageRealWidth:$pageWidth,itemWidth:$realItemWidth,itemHeight:$realItemHeight"
            )
            // Position in the list sets the cell: column is index % column count and row is index
            // / column count, so cells fill row by row.
            dstPageInfo.puzzleImageInfoList.forEachIndexed { index, itemPageImageInfo ->
                // 获取图片的原始宽高比
                itemPageImageInfo.bitmapOptions =
                    PuzzleUtil.getBitmapOptions(
                        MagicFileHelper.getImageToShow(itemPageImageInfo.image).path,
                        realItemWidth.toInt(),
                        realItemHeight.toInt()
                    ).also {
                        // The original dimensions come from the options returned by
                        // PuzzleUtil.getBitmapOptions, before decodeFile runs.
                        itemPageImageInfo.originBitmapWidth = it.outWidth
                        itemPageImageInfo.originBitmapHeight = it.outHeight
                    }
                // 1. 把图片按原始宽高比填充到区域内
                BitmapFactory.decodeFile(
                    MagicFileHelper.getImageToShow(itemPageImageInfo.image).path,
                    itemPageImageInfo.bitmapOptions
                )
                // 2. 判断出图片的最长边,按最长边缩放
                itemPageImageInfo.bitmapOptions?.let {
                    val bitmapWidth = it.outWidth.toFloat()
                    val bitmapHeight = it.outHeight.toFloat()
                    logForceD("magic - ", "index:$index,bitmapWidth:$bitmapWidth,bitmapHeight:$bitmapHeight")
                    // Cell bounds with a 5% inset per side, shifted by the page margin; continuing
                    // the example, index 4 with 3 columns is column 1, so left = 280 + 14 + 30 =
                    // 324 and right = 560 − 14 + 30 = 576, a width of 252 that equals
                    // realItemWidth.
                    var left = (index % pageTemplate.column) * itemWidth + itemWidth * 0.05f + pageSpace
                    val right = ((index % pageTemplate.column) + 1) * itemWidth - itemWidth * 0.05f + pageSpace
                    var top = (index / pageTemplate.column) * itemHeight + itemHeight * 0.05f + pageSpace
                    val bottom = ((index / pageTemplate.column) + 1) * itemHeight - itemHeight * 0.05f + pageSpace
                    val testW = right - left
                    val testH = bottom - top

                    // The four corners clockwise from top-left, then the center; dstPointArray
                    // later holds these same points mapped through the final matrix, giving the
                    // image's corners and center on the page.
                    itemPageImageInfo.srcPointArray =
                        floatArrayOf(0f, 0f, bitmapWidth, 0f, bitmapWidth, bitmapHeight, 0f, bitmapHeight,
                            bitmapWidth / 2, bitmapHeight / 2)
                    itemPageImageInfo.dstPointArray = itemPageImageInfo.srcPointArray.clone()
                    itemPageImageInfo.frame = RectF(0f, 0f, bitmapWidth, bitmapHeight)

                    // 把图片原始的宽高,按目标矩形的宽高缩放
                    if (bitmapWidth / bitmapHeight > realItemWidth / realItemHeight) {
                        // 图片宽高比大于目标矩形宽高比,那么以目标矩形宽为基准缩放
                        val testScale = realItemWidth / it.outWidth
                        val destImgHeight = it.outHeight * testScale
                        itemPageImageInfo.matrix.postScale(
                            testScale,
                            testScale
                        )
                        top += ((testH - destImgHeight) / 2)
                    } else {
                        // 图片宽高比小于目标矩形宽高比,那么以目标矩形高为基准缩放
                        val testScale = realItemHeight / it.outHeight
                        val destImgWidth = it.outWidth * testScale
                        itemPageImageInfo.matrix.postScale(
                            testScale,
                            testScale
                        )
                        left += ((testW - destImgWidth) / 2)
                    }
                    logForceD("magic - ", "index:$index,transX:$left,transY:$top")
                    // Translation is posted after the scale, so left and top are page pixels and
                    // are not multiplied by testScale.
                    itemPageImageInfo.matrix.postTranslate(
                        left,
                        top
                    )
                    itemPageImageInfo.matrix.mapPoints(
                        itemPageImageInfo.dstPointArray, itemPageImageInfo.srcPointArray
                    )
                }
            }
        } catch (throwable: Throwable) {
            logErr("handleItemPageData exception:$throwable")
        }
    }

    fun isDeleteImgEnable(): Boolean {
        val currList = imageListData.value
        if (currList != null) {
            // At least one image must remain, so deletion needs two or more; no list also disables
            // it.
            return currList.size > 1
        }
        return false
    }

    fun updateImageInImageList(oldImage: Image, newImage: Image) {
        val currList = imageListData.value
        if (currList != null) {
            // Each item whose guid matches is removed and newImage inserted at the same index, so
            // the size and the order of the other images stay the same; no match leaves the list
            // unchanged.
            for (idx in 0..currList.size - 1) {
                val item = currList[idx]
                if (item.guid == oldImage.guid) {
                    val currImageList = imageListData.value
                    currImageList?.remove(item)
                    val newImgList = imageListData.value
                    newImgList?.add(idx, newImage)
                    logForceD("magic - ", "updateSuccess")
                }
            }
        }
    }
}

// 以 INFO 级别输出日志
private fun logForceD(prefix: String, message: String) {
    val logger = LogForest
    // Emits only when LogForest accepts INFO; tag and throwable are passed as null.
    if (logger.isLoggable(Log.INFO, null)) {
        logger.log(Log.INFO, null, null, prefix + message)
    }
}

// 以 ERROR 级别输出日志
private fun logErr(message: String) {
    val logger = LogForest
    if (logger.isLoggable(Log.ERROR, null)) {
        logger.log(Log.ERROR, null, null, message)
    }
}
