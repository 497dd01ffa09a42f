/*
 * Draws one puzzle image as a movable overlay with a border and three corner icons, and turns
 * touches into dragging, combined scale-and-rotate, edit and delete actions. initData must run
 * first: it builds mMatrix from a bitmap-size scale, the image info's own matrix and the screen
 * matrix, then fills the corner and center point arrays and the icon hit rectangles. Each gesture
 * step post-multiplies both mMatrix and the info's matrix, then updatePoint remaps corners, icon
 * hit boxes, the info's destination points and the shared midpoint. onDraw and onTouchEvent both
 * read these mapped points, and edit or delete taps are reported through mDragViewListener.
 */
package com.evernote.android.multishotcamera.magic.puzzle.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.util.ESignatureHelper
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt
import app.logging.LogForest

class DragView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Maps bitmap pixels to view coordinates; it is the product of the size scale, the info
     * matrix, the screen matrix and every later drag, scale and rotate step.
     */
    private val mMatrix: Matrix = Matrix()
    private val mBorderPaint: Paint = Paint()
    private lateinit var mImgBitmap: Bitmap

    private lateinit var scaleBitmap: Bitmap
    private lateinit var deleteBitmap: Bitmap
    private lateinit var editBitmap: Bitmap

    /**
     * Transformed image center in view coordinates; it is the pivot for scaling and rotation and
     * is refreshed at the end of every updatePoint.
     */
    private val mMidPointF: PointF = PointF()
    /**
     * Set on ACTION_DOWN and moved along with each drag step, so in drag mode the tap test on
     * ACTION_UP compares against the last move position, not the first press.
     */
    private val mLastDragTouchPoint: PointF = PointF()
    /**
     * Previous touch point of a resize gesture; its angle around mMidPointF against the current
     * point gives the rotation step.
     */
    private val mLastRotateTouchPoint: PointF = PointF()
    private val mCurrentRotatePoint: PointF = PointF()
    /**
     * Distance from the touch to mMidPointF at the previous event; the ratio of new to old
     * distance is the scale step.
     */
    private var mLastCenterDistance: Float = 0.toFloat()

    /**
     * Per-axis pixel tolerance between the reference point and the lift position for the release
     * to count as a tap.
     */
    private val MAX_DISTANCE_FOR_CLICK = 100
    var mDragViewListener: PuzzleDragViewListener? = null

    // 原始坐标的4个点及中心点
    private lateinit var mSrcPoints: FloatArray//.get(8) 中心点x坐标,.get(9) 中心点y坐标
    // 变换后的4个点及中心点
    private lateinit var mDstPoints: FloatArray
    // 缩放图标的边框
    private lateinit var mScaleImgBound: RectF
    // 删除图标的边框
    private lateinit var mDeleteImgBound: RectF
    // 编辑图标的边框
    private lateinit var mEditImgBound: RectF
    // 图片内容的边框
    private lateinit var mImgBound: RectF
    //触摸扩大的padding值
    private var mTouchPadding: Float = 0.toFloat()

    /**
     * The same info object is mutated on every gesture, so its matrix and dstPointArray follow
     * what is drawn here.
     */
    private var pageImageInfo: PuzzleImageInfo? = null

    private var touchMode = TouchMode.MODE_NONE// 初始状态 / 拖动状态 / 缩放(旋转)状态

    private var minScale = 0.5f
    private var maxScale = 2.0f

    /**
     * When false, the delete icon is neither drawn nor hit-tested; edit and resize stay active.
     */
    private var deleteEnable = true//是否可以删除

    /**
     * Y of the transformed center in view coordinates, meaningful only after initData has run.
     */
    val centerY: Float
        get() = mMidPointF.y

    /**
     * Receives the page image info when the edit or delete icon is tapped.
     */
    interface PuzzleDragViewListener {

        fun clickEdit(info: PuzzleImageInfo?)

        fun clickDelete(info: PuzzleImageInfo?)
    }

    /**
     * Sets up all drawing and hit-test state; onDraw does nothing until pageImageInfo is set.
     */
    fun initData(
        imgInfo: PuzzleImageInfo,
        screenMatrix: Matrix,
        bitmap: Bitmap,
        originBitmap: Bitmap,
        deleteEnable: Boolean = true
    ) {
        pageImageInfo = imgInfo
        this.deleteEnable = deleteEnable
        mImgBitmap = bitmap ?: return
        // Icons are decoded only once per view and reused on later initData calls; if a load
        // yields null, initData returns early and the remaining setup is skipped.
        if (!::scaleBitmap.isInitialized) {
            scaleBitmap = getBitmap(context, R.drawable.icon_resize) ?: return
        }
        if (!::deleteBitmap.isInitialized) {
            deleteBitmap = getBitmap(context, R.drawable.icon_discard) ?: return
        }
        if (!::editBitmap.isInitialized) {
            editBitmap = getBitmap(context, R.drawable.icon_edit) ?: return
        }
        //将原坐标转换到正常坐标
        val scale = originBitmap.width.toFloat() / bitmap.width
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4, null, null,
                "dragview init focusBitmap w:" + bitmap.width + ",height:" + bitmap.height + ",originbitmap:"
                        + originBitmap.width + ",h:" + originBitmap.height + " scale:" + scale
            )
        }
        // The scale maps the given bitmap to the original's size, e.g. origin 2000 px wide and
        // bitmap 500 px gives 4, so the info matrix, built for the original, places the smaller
        // bitmap correctly.
        mMatrix.setScale(
            scale,
            scale
        )//将当前图片缩放到原始图片的大小
        // postConcat applies the info matrix after the size scale; the screen matrix follows at
        // the end of initData, giving the order scale, info matrix, screen matrix.
        mMatrix.postConcat(imgInfo.matrix)
        //设置边框画笔
        mBorderPaint.isAntiAlias = true
        mBorderPaint.color = Color.parseColor("#62DFFF")
        mBorderPaint.style = Paint.Style.STROKE
        mBorderPaint.strokeWidth = ESignatureHelper.dp2px(context, 2).toFloat()
        //原始坐标的四个点初始化
        mSrcPoints = FloatArray(10)
        mSrcPoints[0] = 0f
        mSrcPoints[1] = 0f
        mSrcPoints[2] = mImgBitmap.width.toFloat()
        mSrcPoints[3] = 0f
        mSrcPoints[4] = mImgBitmap.width.toFloat()
        mSrcPoints[5] = mImgBitmap.height.toFloat()
        mSrcPoints[6] = 0f
        mSrcPoints[7] = mImgBitmap.height.toFloat()
        mSrcPoints[8] = mImgBitmap.width / 2.toFloat()
        mSrcPoints[9] = mImgBitmap.height / 2.toFloat()

        // The clone only gives mDstPoints the right size; updatePoint overwrites its values.
        mDstPoints = mSrcPoints.clone()

        // 触摸扩大的padding值
        mTouchPadding = ESignatureHelper.dp2px(context, 10).toFloat()

        // Kept in bitmap coordinates so isInImg can test a touch after inverse-mapping it, which
        // stays exact when the image is rotated.
        mImgBound = RectF(
            0f,
            0f,
            mSrcPoints[2],
            mSrcPoints[5]
        )//图片自身坐标系下的边框，用来检测点击时是否落于图片内

        // 初始化图标的边框
        mScaleImgBound = RectF(
            mDstPoints[4] - scaleBitmap.width / 2 - mTouchPadding,
            mDstPoints[5] - scaleBitmap.height / 2 - mTouchPadding,
            mDstPoints[4] + scaleBitmap.width / 2 + mTouchPadding,
            mDstPoints[5] + scaleBitmap.height / 2 + mTouchPadding
        )

        // These rectangles come from untransformed points and are replaced by updatePoint once the
        // screen matrix is added; icon width / 2 is integer division, so a 45 px icon gives 22.
        mEditImgBound = RectF(
            mDstPoints[2] - editBitmap.width / 2 - mTouchPadding,
            mDstPoints[3] - editBitmap.height / 2 - mTouchPadding,
            mDstPoints[2] + editBitmap.width / 2 + mTouchPadding,
            mDstPoints[3] + editBitmap.height / 2 + mTouchPadding
        )

        mDeleteImgBound = RectF(
            mDstPoints[0] - deleteBitmap.width / 2 - mTouchPadding,
            mDstPoints[1] - deleteBitmap.height / 2 - mTouchPadding,
            mDstPoints[0] + deleteBitmap.width / 2 + mTouchPadding,
            mDstPoints[1] + deleteBitmap.height / 2 + mTouchPadding
        )//图标边框是界面上的实际位置，可直接与点击事件的坐标比较
        // Concatenated last so the mapped points land in view coordinates, where they can be
        // compared directly with MotionEvent x and y.
        mMatrix.postConcat(screenMatrix)
        updatePoint()//更新图标的实际坐标
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (pageImageInfo == null) {
            return
        }//未初始化时不绘制
        try {
            // The image is drawn first and the border and icons on top; the four lines join the
            // corners in the order 0→1→2→3→0 using the mapped point pairs.
            canvas.drawBitmap(mImgBitmap, mMatrix, null)

            //画边框
            canvas.drawLine(
                mDstPoints[0],
                mDstPoints[1],
                mDstPoints[2],
                mDstPoints[3],
                mBorderPaint
            )
            canvas.drawLine(
                mDstPoints[2],
                mDstPoints[3],
                mDstPoints[4],
                mDstPoints[5],
                mBorderPaint
            )
            canvas.drawLine(
                mDstPoints[4],
                mDstPoints[5],
                mDstPoints[6],
                mDstPoints[7],
                mBorderPaint
            )
            canvas.drawLine(
                mDstPoints[6],
                mDstPoints[7],
                mDstPoints[0],
                mDstPoints[1],
                mBorderPaint
            )

            // Each icon is centered on its corner: delete on the top-left, edit on the top-right
            // and resize on the bottom-right, using the same integer half-size as the hit
            // rectangles.
            if (deleteEnable) {
                //画删除图标
                val deleteLeft = mDstPoints[0] - deleteBitmap.width / 2
                val deleteTop = mDstPoints[1] - deleteBitmap.height / 2
                canvas.drawBitmap(deleteBitmap, deleteLeft, deleteTop, null)
            }

            val editLeft = mDstPoints[2] - editBitmap.width / 2
            val editTop = mDstPoints[3] - editBitmap.height / 2
            canvas.drawBitmap(editBitmap, editLeft, editTop, null)

            //画缩放图标

            val scaleLeft = mDstPoints[4] - scaleBitmap.width / 2
            val scaleTop = mDstPoints[5] - scaleBitmap.height / 2
            canvas.drawBitmap(scaleBitmap, scaleLeft, scaleTop, null)
            // Drawing errors are caught and logged, so a bad frame does not crash the view.
            super.onDraw(canvas)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "dragView onDraw exception:$e")
            }
        }
    }

    /**
     * ACTION_DOWN picks a mode, ACTION_MOVE applies drag or resize steps, and ACTION_UP fires edit
     * or delete on a short tap.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) {
            return super.onTouchEvent(event)
        }
        try {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    //下面代码主要用于点击在图片边缘时判定是否落于图片区域，包括拖动和点击的两种情况
                    mLastDragTouchPoint.set(event.x, event.y)
                    // Checked in order resize icon, delete or edit icon, then image body, so at
                    // the bottom-right corner the resize icon wins over dragging.
                    if (isInScale(event)) {
                        touchMode = TouchMode.MODE_ZOOM
                        mLastRotateTouchPoint.set(event.x, event.y)
                        mLastCenterDistance = PuzzleUtil.getDistancePoints(
                            event.x,
                            event.y,
                            mMidPointF.x, mMidPointF.y
                        )
                        return true
                    } else if (isInDelete(event) || isInEdit(event)) {
                        // Touches on delete or edit are consumed with no mode, so later moves
                        // change nothing and the action fires on ACTION_UP.
                        touchMode = TouchMode.MODE_NONE
                        return true
                    } else if (isInImg(event)) {//在图片内触发
                        touchMode = TouchMode.MODE_DRAG
                        return true
                    } else {//在实际图片边框外，不处理本次触摸事件
                        // Returning false on ACTION_DOWN means this view gets no further events of
                        // the gesture, so the touch can reach views underneath.
                        return false
                    }
                }
                // Each move translates by the delta since the previous event, then moves the
                // reference point on, so steps add up without drift.
                MotionEvent.ACTION_MOVE -> if (touchMode == TouchMode.MODE_DRAG) {
                    translate(event.x - mLastDragTouchPoint.x, event.y - mLastDragTouchPoint.y)
                    mLastDragTouchPoint.set(event.x, event.y)
                    invalidate()
                } else if (touchMode == TouchMode.MODE_ZOOM) {
                    val distance = getScaleDistance(event)
                    // Example: previous distance 100 px and current 120 px give a step of 1.2;
                    // storing the new distance makes the next step relative again.
                    val scale = distance / mLastCenterDistance
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(
                            4, null, null,
                            "distance：" + distance + ",mLastDistance:" + mLastCenterDistance + ",scale:" + scale
                        )
                    }

                    // Scaling about mMidPointF leaves the center fixed, so the same pivot is still
                    // valid for the rotation that follows.
                    scale(scale)

                    mLastCenterDistance = distance

                    mCurrentRotatePoint.set(event.x, event.y)
                    val degrees =
                        calculateDegrees(mLastRotateTouchPoint, mCurrentRotatePoint)
                    rotate(degrees)
                    mLastRotateTouchPoint.set(event.x, event.y)

                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    // A release counts as a tap only if it stays under MAX_DISTANCE_FOR_CLICK on
                    // both axes from the reference point.
                    if (abs(event.x - mLastDragTouchPoint.x) < MAX_DISTANCE_FOR_CLICK
                        && abs(event.y - mLastDragTouchPoint.y) < MAX_DISTANCE_FOR_CLICK
                    ) {
                        // Edit is checked before delete, so where the two padded rectangles
                        // overlap the edit callback is the one fired.
                        if (isInEdit(event)) {
                            if (mDragViewListener != null) {
                                mDragViewListener!!.clickEdit(pageImageInfo)
                            }
                        } else if (isInDelete(event)) {
                            //点击删除
                            if (mDragViewListener != null) {
                                mDragViewListener!!.clickDelete(pageImageInfo)
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "dragView onTouchEvent exception:$e")
            }
        }
        // After MOVE and UP, or after a caught exception, the return value comes from
        // View.onTouchEvent.
        return super.onTouchEvent(event)
    }


    /**
     * Returns false whenever delete is disabled, so the hidden icon's area cannot trigger it.
     */
    private fun isInDelete(event: MotionEvent): Boolean {
        if (deleteEnable) {
            val contains = mDeleteImgBound.contains(event.x, event.y)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, " isInScale :$contains")
            }
            if (contains) {
                return true
            }
        }
        return false
    }

    private fun isInImg(event: MotionEvent): Boolean {
        val contains = dstPointIsInSrcBitmap(event, mImgBound)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, " isInDelete :$contains")
        }
        return contains
    }

    /**
     * Icon hit tests use axis-aligned rectangles around the mapped corners, widened on each side
     * by mTouchPadding.
     */
    private fun isInScale(event: MotionEvent): Boolean {
        val contains = mScaleImgBound.contains(event.x, event.y)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, " isInScale :$contains")
        }
        return contains
    }


    private fun isInEdit(event: MotionEvent): Boolean {
        val contains = mEditImgBound.contains(event.x, event.y)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, " isInEdit :$contains")
        }
        return contains
    }


    /**
     * Maps the touch back through the inverse of mMatrix into bitmap coordinates and tests it
     * against the bitmap-space bound.
     */
    private fun dstPointIsInSrcBitmap(event: MotionEvent, bound: RectF): Boolean {
        val dstPoints = FloatArray(2)
        val srcPoints = floatArrayOf(event.x, event.y)
        val inverse = Matrix()
        mMatrix.invert(inverse)
        inverse.mapPoints(
            dstPoints,
            srcPoints
        )//dstPoints 中保存的是逆向映射到原图坐标系的位置
        return bound.contains(dstPoints[0], dstPoints[1])
    }

    /**
     * The same delta goes to the info matrix as a post-translation, so both matrices move by the
     * same screen offset.
     */
    private fun translate(dx: Float, dy: Float) {
        mMatrix.postTranslate(dx, dy)
        //更新pageImageInfo的matrix
        if (pageImageInfo != null && pageImageInfo!!.matrix != null) {
            val pageImageMatrix = pageImageInfo!!.matrix
            pageImageMatrix.postTranslate(dx, dy)
        }
        updatePoint()

    }

    /**
     * mMatrix rotates about the view-space center and the info matrix about its own mapped center,
     * read from dstPointArray as refreshed by the previous updatePoint.
     */
    private fun rotate(degrees: Float) {
        mMatrix.postRotate(
            degrees, mMidPointF.x, mMidPointF.y
        )
        if (pageImageInfo != null) {
            val pageImageMatrix = pageImageInfo!!.matrix
            pageImageMatrix.postRotate(
                degrees,
                pageImageInfo!!.dstPointArray[8],
                pageImageInfo!!.dstPointArray[9]
            )
        }
        updatePoint()
    }

    /**
     * Uses the same pivot scheme as rotate: view-space midpoint for mMatrix and the info's own
     * mapped center for its matrix.
     */
    private fun scale(scale: Float) {
        mMatrix.postScale(
            scale,
            scale,
            mMidPointF.x,
            mMidPointF.y
        )
        if (pageImageInfo != null) {
            val pageImageMatrix = pageImageInfo!!.matrix
            pageImageMatrix.postScale(
                scale,
                scale,
                pageImageInfo!!.dstPointArray[8],
                pageImageInfo!!.dstPointArray[9]
            )
        }
        updatePoint()
    }

    /**
     * Must follow every change to mMatrix, since hit tests and onDraw only read the mapped points
     * and rectangles, never the matrix.
     */
    private fun updatePoint() {
        mMatrix.mapPoints(mDstPoints, mSrcPoints)//左上，右上，右下，左下，中心点
        mScaleImgBound.set(
            mDstPoints[4] - scaleBitmap.width / 2 - mTouchPadding,
            mDstPoints[5] - scaleBitmap.height / 2 - mTouchPadding,
            mDstPoints[4] + scaleBitmap.width / 2 + mTouchPadding,
            mDstPoints[5] + scaleBitmap.height / 2 + mTouchPadding
        )
        mEditImgBound.set(
            mDstPoints[2] - editBitmap.width / 2 - mTouchPadding,
            mDstPoints[3] - editBitmap.height / 2 - mTouchPadding,
            mDstPoints[2] + editBitmap.width / 2 + mTouchPadding,
            mDstPoints[3] + editBitmap.height / 2 + mTouchPadding
        )
        mDeleteImgBound.set(
            mDstPoints[0] - deleteBitmap.width / 2 - mTouchPadding,
            mDstPoints[1] - deleteBitmap.height / 2 - mTouchPadding,
            mDstPoints[0] + deleteBitmap.width / 2 + mTouchPadding,
            mDstPoints[1] + deleteBitmap.height / 2 + mTouchPadding
        )
        if (pageImageInfo != null) {
            pageImageInfo!!.matrix.mapPoints(
                pageImageInfo!!.dstPointArray,
                pageImageInfo!!.srcPointArray
            )
        }
        // Set last, from the mapped center, so the next scale or rotate pivots on the current
        // image center.
        mMidPointF.set(mDstPoints[8], mDstPoints[9])
    }

    /**
     * Euclidean distance from the touch to the current image center.
     */
    private fun getScaleDistance(event: MotionEvent): Float {
        val x = event.x - mMidPointF.x
        val y = event.y - mMidPointF.y
        return sqrt((x * x + y * y).toDouble()).toFloat()
    }

    /**
     * Example: last point directly right of the center (0 rad) and current point directly below it
     * (π/2 rad, since screen y grows downward) give 90°, a clockwise turn on screen; crossing
     * ±180° gives values such as -358°, which rotate the same as +2°.
     */
    private fun calculateDegrees(lastPoint: PointF, pointF: PointF): Float {
        val radians1 =
            atan2(
                lastPoint.y.toDouble() - mMidPointF.y,
                lastPoint.x.toDouble() - mMidPointF.x
            ).toFloat()
        val radians2 =
            atan2(
                pointF.y.toDouble() - mMidPointF.y,
                pointF.x.toDouble() - mMidPointF.x
            ).toFloat()
        val degrees = radians2 - radians1// 求差
        return Math.toDegrees(degrees.toDouble()).toFloat()
    }

    /**
     * On older versions BitmapFactory decodes the resource directly and returns null if it cannot
     * be decoded.
     */
    private fun getBitmap(context: Context, vectorDrawableId: Int): Bitmap? {
        var bitmap: Bitmap? = null
        // API 21 and up take this path. The drawable is drawn onto a
        // fresh ARGB_8888 bitmap at its intrinsic size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//API 21
            val vectorDrawable = context.getDrawable(vectorDrawableId) ?: return null
            bitmap = Bitmap.createBitmap(
                vectorDrawable.intrinsicWidth,
                vectorDrawable.intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
            // Detaches the bitmap from the temporary canvas once the drawable has been rendered
            // into it.
            canvas.setBitmap(null)
        } else {
            bitmap = BitmapFactory.decodeResource(context.resources, vectorDrawableId)
        }
        return bitmap
    }

    /**
     * Clears gesture state and sets the midpoint to zero; the midpoint holds the real center again
     * only after the next updatePoint.
     */
    private fun reset() {
        touchMode = TouchMode.MODE_NONE
        mLastCenterDistance = 0f
        mMidPointF.set(0f, 0f)
        mLastDragTouchPoint.set(0f, 0f)
        mLastRotateTouchPoint.set(0f, 0f)
        mCurrentRotatePoint.set(0f, 0f)
    }

}
