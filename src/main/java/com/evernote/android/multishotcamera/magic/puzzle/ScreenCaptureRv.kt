/*
 * Renders each puzzle page into a JPEG file on an IO thread and records the saved paths.
 * screenShotRv first clears older screenshot files. For each page it draws onto a white bitmap
 * scaled by 4, draws the page's images with their matrices and tiles the watermark text over them.
 * saveToLocal then compresses the bitmap to a file and appends its path. Progress, completion and
 * cancellation are posted on RxBus, and setCancel flips a volatile flag checked before each page.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzlePageInfo
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleProgressBean
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.magic.towrod.DismissConvertingEvent
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import app.logging.LogForest
import io.reactivex.Single
import com.obnevio.rxbus.RxBus
import java.io.FileOutputStream
import java.util.ArrayList
import kotlin.math.sqrt
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

// PUBLIC-API
class ScreenCaptureRv(
    @Volatile private var cancel: Boolean
) {
    /**
     * Created lazily by saveToLocal and only appended to, so it stays null until a page is saved
     * and grows across repeated calls on one instance.
     */
    private var screenCaptureImagePaths: ArrayList<String>? = null
    /**
     * Built once on first use and reused for every later page.
     */
    private var mPaint: Paint? = null

    /**
     * Draws nothing when the watermark text is null or empty. Coordinates are in page units,
     * because the canvas matrix already scales them by 4.
     */
    private fun drawWaterMarkText(canvas: Canvas, pageInfo: PuzzlePageInfo) {
        val text = pageInfo.waterMarkText ?: return
        if (text.isEmpty()) return
        val width = pageInfo.pageRealWidth
        val height = pageInfo.pageRealHeight
        if (mPaint == null) {
            val paint = Paint()
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#1a1f242d")
            paint.isAntiAlias = true
            paint.textSize = UiUtil.sp2px(Evernote.getInstance(), 14f).toFloat()
            mPaint = paint
        }
        val mPaint = mPaint ?: return
        // save/restore keeps the -30 degree rotation around the page centre from outliving this
        // method.
        canvas.save()
        canvas.rotate(-30f, width / 2f, height / 2f)
        val drawWidth = mPaint.measureText(text)
        val rect = Rect()
        mPaint.getTextBounds(text, 0, text.length, rect)
        val drawHeight = rect.height()
        // tile the rotated page area; every other row is shifted by one text width
        val lessStartX = 2f * width
        // Rows span well beyond the page so that the rotated tiling still covers its corners.
        // Example: width 100 and height 200 give lessStartX 200 and lessStartY sqrt(80000 + 20000)
        // = 316, so rows run from y = -316 to 516.
        val lessStartY = sqrt((2f * height * height + lessStartX * width).toDouble()).toInt()
        var yIndex = 0
        var y = -lessStartY
        while (y <= lessStartY + height) {
            var x = -width
            // Within a row the text repeats every two text widths, leaving a one-width gap. Odd
            // rows start one width later, which staggers the pattern.
            val xOffset = (yIndex++ % 2) * drawWidth
            x += xOffset
            while (x < lessStartX) {
                canvas.drawText(text, x, y.toFloat(), mPaint)
                x += drawWidth * 2
            }
            // Row pitch is the measured text height plus 80 page units.
            y += drawHeight + 80
        }
        canvas.restore()
    }

    /**
     * The file is named from the current time and written at JPEG quality 70. The finally block
     * closes the stream and recycles the bitmap. An exception still propagates, so the path is
     * added only after a successful write.
     */
    private fun saveToLocal(bm: Bitmap) {
        val imageFile = MagicFileHelper.createScreenShotFile(System.currentTimeMillis())
        val fos = FileOutputStream(imageFile)
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 70, fos)
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "saveTolocal:bw:" + bm.width + ",h:" + bm.height)
            }
            fos.flush()
        } finally {
            fos.close()
            bm.recycle()
        }
        if (screenCaptureImagePaths == null) screenCaptureImagePaths = ArrayList()
        screenCaptureImagePaths?.add(imageFile.absolutePath)
    }

    // PUBLIC-API
    fun getScreenCaptureImagePaths(): ArrayList<String>? {
        // Returns the live list, so later saves show up in it.
        return screenCaptureImagePaths
    }

    @SuppressLint("CheckResult")
    // PUBLIC-API
    fun screenShotRv(pageList: List<PuzzlePageInfo>?) {
        // A null list does nothing and posts no events.
        if (pageList == null) return
        val size = pageList.size
        Single.fromCallable {
            MagicFileHelper.deleteScreenshotFiles() // 出截屏前先删除截屏文件目录的文件，只保存最近的一份截屏文件
            for (index in pageList.indices) {
                val pageInfo = pageList[index]
                // When cancelled, posts a dismiss event and returns normally. The success handler
                // below therefore still posts "100".
                if (cancel) {
                    RxBus.getDefault().post(DismissConvertingEvent(true))
                    return@fromCallable Unit
                }
                // Progress is posted before rendering, e.g. "0/3", "1/3", "2/3". A page with no
                // images still counts but produces no file.
                RxBus.getDefault().post(PuzzleProgressBean("$index/$size"))
                if (pageInfo.puzzleImageInfoList.isEmpty()) continue
                val matrix = Matrix()
                // The bitmap is four times the page size, e.g. 300x400 gives 1200x1600. The canvas
                // matrix scales the image matrices and the watermark to match.
                val scaleN = 4f
                matrix.setScale(scaleN, scaleN)
                val pageBitmap = Bitmap.createBitmap(
                    (pageInfo.pageRealWidth * scaleN).toInt(),
                    (pageInfo.pageRealHeight * scaleN).toInt(),
                    Bitmap.Config.RGB_565
                )
                val canvas = Canvas(pageBitmap)
                canvas.setMatrix(matrix)
                canvas.drawColor(Color.WHITE)
                // A drawing failure is only logged, and the page is still watermarked and saved
                // with whatever was drawn.
                val error = runCatching {
                    for (imageInfo in pageInfo.puzzleImageInfoList) {
                        // Images that PuzzleUtil cannot load are skipped.
                        val bitmap = PuzzleUtil.getBitmap(imageInfo) ?: continue
                        canvas.drawBitmap(bitmap, imageInfo.matrix, null)
                    }
                }.exceptionOrNull()
                if (error != null) {
                    val logger = LogForest
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, "export exception:$error")
                    }
                }
                drawWaterMarkText(canvas, pageInfo)
                saveToLocal(pageBitmap)
            } // end-for
            return@fromCallable Unit
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Runs on the main thread once every page is done or the loop was cancelled.
                    RxBus.getDefault().post(PuzzleProgressBean("100"))
                },
                { throwable ->
                    val logger = LogForest
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "screenShotRV: error $throwable")
                    }
                    throwable.printStackTrace()
                    // Any error thrown by the callable, e.g. from bitmap allocation or file
                    // writing, ends the remaining pages and posts the dismiss event.
                    RxBus.getDefault().post(DismissConvertingEvent(true))
                }
            )
    }

    // PUBLIC-API
    fun setCancel(cancel: Boolean) {
        // Takes effect at the next page boundary, so a page already being rendered is still saved.
        this.cancel = cancel
    }
}
