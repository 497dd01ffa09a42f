/*
 * Draws one puzzle page: each loaded image bitmap placed through its own matrix, a centred
 * placeholder when the page has no images, and a tiled rotated watermark on top. initData must run
 * before images appear; it loads any missing bitmaps on an IO thread, merges them into bitmapMap
 * on the main thread, then redraws. onTouchEvent turns a short press into a hit test from the
 * topmost image down, moves the hit image to the end of the list so it is drawn last, and reports
 * it through mListener's showFocus, or calls cancelFocus on a miss. drawViewBitmap renders the
 * same page onto an outside canvas, fetching bitmaps through PuzzleUtil instead of bitmapMap.
 */
package com.evernote.android.multishotcamera.magic.puzzle.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzlePageInfo
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.UiUtil

import app.logging.LogForest

import io.reactivex.Observable

import kotlin.math.abs
import kotlin.math.sqrt
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 拼图页面视图，绘制页面内的图片、水印，并处理图片的点击选中
 */
class PuzzlePageView : View {

    /**
     * Watermark paint, created on the first watermark draw and reused after that.
     */
    private var mPaint: Paint? = null
    var pageInfo: PuzzlePageInfo? = null
    /**
     * Filled by getLocationInWindow on each hit so showFocus receives the view's position in the
     * window.
     */
    private val currentViewLocation = IntArray(2)
    /**
     * Position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private val lastDownPoint = PointF(0f, 0f)
    var mListener: PuzzlePageViewListener? = null
    /**
     * In raw pixels, not dp; a release is a click only if x and y each moved less than this, e.g.
     * down (10,10) and up (109,50) is a click, up (110,50) is not.
     */
    private val maxDistanceForClick = 100
    /**
     * Clears no flags and adds anti-aliasing and bitmap filtering to every draw on the canvas it
     * is set on.
     */
    private val drawFilter = PaintFlagsDrawFilter(
        0, Paint.ANTI_ALIAS_FLAG
                or Paint.FILTER_BITMAP_FLAG
    )
    /**
     * Placeholder for an empty page; if loading gives null it is tried again on each draw.
     */
    private var mEmptyBitmap: Bitmap? = null

    /**
     * 图片与已加载位图的对应关系
     */
    var bitmapMap = HashMap<Image, Bitmap?>()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    /**
     * The body runs after all property initializers, including the null default of mBitmapPaint
     * below, so the paint set here is kept.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mBitmapPaint = Paint()
        mBitmapPaint?.isAntiAlias = true
        mBitmapPaint?.color = Color.parseColor("#62DFFF")
        mBitmapPaint?.style = Paint.Style.STROKE
        // mBitmapPaint is passed to every bitmap draw; the stroke width is 2dp converted to
        // pixels.
        mBitmapPaint?.strokeWidth = ESignatureHelper.dp2px(context, 2).toFloat()
    }

    private var mBitmapPaint: Paint? = null

    /**
     * Any exception is logged and swallowed so a bad watermark never breaks the page drawing.
     */
    private fun drawWaterMarkText(canvas: Canvas) {
        try {
            val text = pageInfo?.waterMarkText ?: return
            if (text.isEmpty()) {
                return
            }
            if (mPaint == null) {
                mPaint = Paint().apply {
                    style = Paint.Style.FILL
                    color = Color.parseColor("#1A1F242D") // 绘图时颜色
                    isAntiAlias = true
                    textSize = UiUtil.sp2px(context, 14f).toFloat()
                }
            }
            val paint = mPaint ?: return
            canvas.save()
            // The grid is rotated by -30 degrees about the view centre, so rows and columns must
            // start well outside the view to leave no bare corners after rotation.
            canvas.rotate(-30f, width.toFloat() / 2, height.toFloat() / 2)  // 文字旋转

            val textWidth = paint.measureText(text)
            var staggeredLayout = 0
            val rectText = Rect()
            paint.getTextBounds(text, 0, text.length, rectText)
            val textHeight = rectText.height()
            // Row spacing is the text height plus 80 pixels.
            val interval = textHeight + 80
            val a2 = width * 2 * width
            val b2 = height * 2 * height
            // length is sqrt(2w² + 2h²); for a 300x400 view that is sqrt(180000 + 320000) ≈ 707,
            // so rows run from y = -707 to 1107.
            val length = sqrt((a2 + b2).toDouble()).toInt()
            var y = -length
            while (y <= height + length) {
                var x = (-width).toFloat()
                // Odd rows start one text width to the right, and copies step by two text widths,
                // so text and gaps alternate like a checkerboard.
                x += staggeredLayout % 2 * textWidth
                while (x < width * 2) {
                    canvas.drawText(text, x, y.toFloat(), paint)
                    x += 2 * textWidth
                }
                y += interval
                staggeredLayout++
            }
            canvas.restore()
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "drawWaterMarkText exception:$e")
            }
        }
    }

    /**
     * Walks the list from last to first because later entries are drawn on top, so the topmost
     * image under the finger wins; images with no loaded bitmap are skipped, and -1 means no page,
     * no hit or an error.
     */
    private fun findTouchIndex(event: MotionEvent): Int {
        if (pageInfo == null) {
            return -1
        }
        try {
            var i = pageInfo?.puzzleImageInfoList?.size ?: return -1
            i -= 1
            while (i >= 0) {
                val puzzleImageInfo = pageInfo?.puzzleImageInfoList?.get(i) ?: return -1
                val imgBitmap = bitmapMap[puzzleImageInfo.image]
                if (imgBitmap != null) {
                    // frame is in the image's untransformed coordinates, so the touch is mapped
                    // back through the inverse matrix before testing.
                    if (isInBitmap(event, puzzleImageInfo.matrix, puzzleImageInfo.frame)) {
                        return i
                    }
                }
                i--
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "findTouchIndex exception:$e")
            }
        }
        return -1
    }

    /**
     * Gives null when the drawable is missing, is not a BitmapDrawable, or fails to load.
     */
    private fun getEmptyBitmap(): Bitmap? {
        return try {
            val drawable = ContextCompat.getDrawable(context, R.mipmap.logo_add_album)
            if (drawable == null) {
                null
            } else {
                if (drawable is BitmapDrawable) {
                    drawable.bitmap
                } else {
                    null
                }
            }
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * @param bound   ，以矩阵未变化时bitmap为基准的坐标
     */
    private fun isInBitmap(event: MotionEvent, mMatrix: Matrix, bound: RectF): Boolean {
        try {
            // If the matrix cannot be inverted, Matrix.invert leaves inverse as the identity, so
            // the raw touch point is tested. Example: scale 2 then translate (100,0) maps touch
            // (300,50) back to (100,25), which lies inside a 0..200 frame.
            val dst = FloatArray(2)
            val src = floatArrayOf(event.x, event.y)
            val inverse = Matrix()
            //计算逆矩阵
            mMatrix.invert(inverse)
            //变换坐标
            inverse.mapPoints(dst, src)
            return if (bound.contains(dst[0], dst[1])) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "inBitmap true")
                }
                true
            } else {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "inBitmap false")
                }
                false
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "isInBitmap exception:$e")
            }
        }
        return false
    }


    /**
     * 获取拼图bitmap
     */
    fun drawViewBitmap(canvas: Canvas) {
        // Unlike onDraw, fills the canvas with white, takes bitmaps from PuzzleUtil.getBitmap and
        // draws no empty-page placeholder.
        canvas.drawFilter = drawFilter //防止锯齿

        canvas.drawColor(Color.WHITE)

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "puzzlePageView onDraw:${pageInfo?.puzzleImageInfoList?.size}")
        }

        val infoList = pageInfo?.puzzleImageInfoList
        if (infoList != null) {
            for (puzzleImageInfo in infoList) {
                // Images marked focus are left out, here and in onDraw.
                if (puzzleImageInfo.focus) {
                    continue
                }
                val bitmap = PuzzleUtil.getBitmap(puzzleImageInfo) ?: continue
                canvas.drawBitmap(bitmap, puzzleImageInfo.matrix, mBitmapPaint)
            }
        }
        drawWaterMarkText(canvas)
    }


    /**
     * 为页面初始化数据
     */
    fun initData(pageInfo: PuzzlePageInfo) {
        // A different page means the view is being reused, so the cached bitmaps belong to the old
        // page and are dropped; a first bind or the same page keeps them.
        if (this.pageInfo == null || this.pageInfo == pageInfo) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "view not reUse")
            }
        } else {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "view reUse")
            }
            bitmapMap.clear()
        }
        this.pageInfo = pageInfo
        // Only images without a cached bitmap are loaded; the list is snapshotted on the calling
        // thread.
        val infoList = pageInfo.puzzleImageInfoList.filter { bitmapMap[it.image] == null }
        Observable.create<HashMap<Image, Bitmap?>> { emitter ->
            val loaded = HashMap<Image, Bitmap?>()
            for (info in infoList) {
                // An Image that appears more than once is decoded only once.
                if (!loaded.containsKey(info.image)) {
                    val bitmap = PuzzleUtil.getBitmap(info)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        val byteCount = bitmap?.allocationByteCount?.toFloat() ?: 0f
                        LogForest.log(Log.INFO, null, null, "initData image bitmap::${byteCount / 1024 / 1024}")
                    }
                    loaded[info.image] = bitmap
                }
            }
            // Emits a single map and never completes; the whole map reaches the main thread at
            // once.
            emitter.onNext(loaded)
        }.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ loaded ->
                for ((image, bitmap) in loaded) {
                    // Only fills gaps, so a bitmap put in through updateImgBitmap during the load
                    // is not overwritten.
                    if (bitmapMap[image] == null) {
                        bitmapMap[image] = bitmap
                    }
                }
                // Redraws once with every newly loaded bitmap.
                invalidate()
            }, {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "initData getBitmap exception:$it")
                }
            })
    }


    /**
     * Images are drawn in list order, so later entries cover earlier ones; errors are logged and
     * the frame is left partly drawn.
     */
    override fun onDraw(canvas: Canvas) {
        try {
            canvas.drawFilter = drawFilter //防止锯齿
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "puzzlePageView onDraw:${pageInfo?.puzzleImageInfoList?.size}")
            }

            pageInfo?.puzzleImageInfoList?.forEach { info ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "bitmapHash draw :${bitmapMap[info.image] == null}")
                }
                if (info.focus) {
                    return@forEach
                }
                // Images still loading are simply skipped until initData's redraw.
                val bitmap = bitmapMap[info.image] ?: return@forEach
                canvas.drawBitmap(bitmap, info.matrix, mBitmapPaint)
            }

            pageInfo?.let {
                if (it.puzzleImageInfoList.isEmpty()) {
                    if (mEmptyBitmap == null) {
                        mEmptyBitmap = getEmptyBitmap()
                    }
                    val emptyBitmap = mEmptyBitmap ?: return@let
                    // Centres the placeholder on the page size, e.g. a 1080x1440 page and a
                    // 200x200 icon give left 440 and top 620.
                    val top = (it.pageRealHeight - emptyBitmap.height) / 2f
                    val left = (it.pageRealWidth - emptyBitmap.width) / 2f
                    canvas.drawBitmap(emptyBitmap, left, top, mBitmapPaint)
                }
            }
            drawWaterMarkText(canvas)
            super.onDraw(canvas)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "onDraw exception:$e")
            }
        }
    }


    /**
     * Only a press and release closer than maxDistanceForClick is handled here; every other event,
     * and any exception, goes to the default View handling.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "PuzzlePageView :: action:${event?.action}")
        }
        if (pageInfo == null) {
            return super.onTouchEvent(event)
        }
        if (event == null) {
            return super.onTouchEvent(event)
        }
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastDownPoint.set(event.x, event.y)
                }
                MotionEvent.ACTION_UP -> {
                    // A release that moved too far falls through to super, with no focus change.
                    if (abs(event.x - lastDownPoint.x) < maxDistanceForClick && abs(event.y - lastDownPoint.y) < maxDistanceForClick) {
                        val findIndex = findTouchIndex(event)
                        if (findIndex != -1) {
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "up:findIndex:$findIndex")
                            }
                            val imgInfo = pageInfo?.puzzleImageInfoList?.get(findIndex)
                            if (imgInfo == null) {
                                mListener?.cancelFocus()
                                return false
                            }
                            // The old focus is cancelled before a new one is shown, so at most one
                            // is reported at a time.
                            mListener?.cancelFocus()
                            getLocationInWindow(currentViewLocation)
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "location x:${currentViewLocation[0]},y:${currentViewLocation[1]}")
                            }

                            // Moving the hit image to the end makes it draw last and be the first
                            // one findTouchIndex hits.
                            if (pageInfo?.puzzleImageInfoList?.contains(imgInfo) == true) {
                                //将焦点移到尾部
                                pageInfo?.puzzleImageInfoList?.remove(imgInfo)
                                pageInfo?.puzzleImageInfoList?.add(imgInfo)
                                val bitmap = bitmapMap[imgInfo.image]
                                if (bitmap != null) {
                                    // The bitmap is cached only when bitmapOptions are set; the
                                    // focus is shown either way.
                                    val options = imgInfo.bitmapOptions
                                    // The bitmap is cached only when bitmapOptions are set, but
                                    // showFocus is still called.
                                    if (options != null) {
                                        PuzzleUtil.putBitmapCache(
                                            imgInfo.image,
                                            options,
                                            bitmap
                                        )
                                    }
                                    mListener?.showFocus(imgInfo, currentViewLocation, bitmap)
                                }
                                invalidate()
                            }
                            // The tap is consumed once an image was hit, even if its bitmap was
                            // not loaded.
                            return true
                        } else {
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "up cancelFocus")
                            }
                            // A tap on empty space clears any focus and is not consumed.
                            mListener?.cancelFocus()
                            return false
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "onTouchEvent exception:$e")
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Replaces any cached bitmap for the image but does not redraw; callers must invalidate.
     */
    fun updateImgBitmap(imgInfo: PuzzleImageInfo, bitmap: Bitmap) {
        bitmapMap[imgInfo.image] = bitmap
    }

    /**
     * cancelFocus comes before every showFocus and on each tap that hits no image; showFocus
     * receives the view's window location and the image's loaded bitmap.
     */
    interface PuzzlePageViewListener {
        fun showFocus(info: PuzzleImageInfo, currentViewLocation: IntArray, bitmap: Bitmap)
        fun cancelFocus()
    }
}
