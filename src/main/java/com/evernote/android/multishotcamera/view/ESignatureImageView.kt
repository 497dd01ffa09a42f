/*
 * Shows a signature bitmap as an overlay that the user can drag, rotate and scale, and optionally
 * makes its background transparent. The overlay is drawn through mMatrix. When isSelect is true, a
 * frame is also drawn around the rotated rectangle, with a zoom handle and a delete handle at two
 * of its corners. ACTION_DOWN picks a mode with JudgeStatus, and ACTION_MOVE then either moves
 * mCenterPoint or changes mDegree and mScale. transformDraw turns mDegree and mScale into corner
 * points and the matrix, and onDraw calls adjustLayout to re-position the view around
 * mCenterPoint. Similarity changes pass through a throttled BehaviorSubject, which re-renders
 * mBitmap from mOriginalBitmap through ESignatureHelper.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

import androidx.core.content.ContextCompat

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.util.ESignatureHelper

import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

import kotlin.math.roundToInt


class ESignatureImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    /**
     * mStatus holds one of the STATUS_ values from ACTION_DOWN until ACTION_UP. The corner
     * constants are turned into frame corners by LocationToPoint.
     */
    companion object {
        const val STATUS_INIT = 0
        const val STATUS_DRAG = 1
        const val STATUS_ROTATE_ZOOM = 2
        const val STATUS_DELETE = 3

        const val DEFAULT_DEGREE = 0F
        const val DEFAULT_SCALE = 1F
        const val DEFAULT_FRAME_COLOR = Color.WHITE
        const val DEFAULT_FRAME_WIDTH = 2
        const val DEFAULT_FRAME_PADDING = 8
        /**
         * This default lies inside the 0.5..0.9 range that the subscription produces, and
         * sampleSimilarityPercent reports it as (0.8 - 0.5) / 0.4 * 100 = 75.
         */
        const val DEFAULT_SAMPLE_SIMILARITY = 0.8f
        const val DEFAULT_SELECT = true
        const val LEFT_TOP = 0
        const val RIGHT_TOP = 1
        const val RIGHT_BOTTOM = 2
        const val LEFT_BOTTOM = 3

        const val DEFAULT_CONTROL_LOCATION = RIGHT_BOTTOM
        const val DEFAULT_DELETE_LOCATION = RIGHT_TOP

        const val MAX_SCALE = 100F
        const val MIN_SCALE = 0.01F

        const val COLOR_RANGE = 240
    }

    /**
     * Set by computeRect to shift the rotated frame so that its bounding box starts at the origin.
     * transformDraw reuses the same shift in the matrix translation, so the bitmap and the frame
     * stay aligned.
     */
    private var offsetX: Int = 0
    private var offsetY: Int = 0

    /**
     * mBitmap is what gets drawn. mOriginalBitmap is kept unprocessed so that each similarity
     * change can re-run transparency from the source instead of from an already processed result.
     */
    internal var mBitmap: Bitmap? = null
    private var mOriginalBitmap: Bitmap? = null
    /**
     * Assigned only in computeRect, which transformDraw calls. These are in view-local pixels and
     * already include the half-handle margin.
     */
    private lateinit var mLTPoint: Point
    private lateinit var mRTPoint: Point
    private lateinit var mRBPoint: Point
    private lateinit var mLBPoint: Point

    /**
     * Width and height of the bounding box of the rotated, padded frame. adjustLayout adds the
     * handle sizes to these values.
     */
    private var mViewWidth: Int = 0
    private var mViewHeight: Int = 0
    private var mDeleteDrawableWidth: Int = 0
    private var mDeleteDrawableHeight: Int = 0
    private var mDrawableWidth: Int = 0
    private var mDrawableHeight: Int = 0

    private lateinit var metrics: DisplayMetrics

    var mOnSelectChanged: ((Boolean) -> Unit)? = null

    var mCurSampleColor = "#000000"
    private var mCurSampleSimilarity = DEFAULT_SAMPLE_SIMILARITY

    /**
     * Inverts the subscription mapping, so a similarity of 0.5 reads as 0 and 0.9 reads as 100.
     */
    val sampleSimilarityPercent: Int
        get() = ((mCurSampleSimilarity - 0.5f) / 0.4f * 100).toInt()

    private var mDegree: Float = DEFAULT_DEGREE
    /**
     * Held in the parent's coordinates, because adjustLayout passes it straight to layout().
     */
    private val mCenterPoint = PointF()
    /**
     * Set by adjustLayout to the view's own left and top. Adding them to touch coordinates
     * converts local touch points to parent coordinates, so drag deltas stay stable while the view
     * itself moves.
     */
    private var mViewPaddingLeft: Int = 0
    private var mViewPaddingTop: Int = 0

    var mScale: Float = DEFAULT_SCALE

    /**
     * Maps bitmap pixels to view pixels in three steps: scale, then rotate about the scaled
     * centre, then translate by the same offset as the frame corners.
     */
    internal val mMatrix = Matrix()

    private var controlDrawable: Drawable? = null
    private var mControlPoint = Point()
    private var deleteDrawable: Drawable? = null
    private var mDeletePoint = Point()

    private var mStatus: Int = 0

    private val mPath = Path()
    private val mPaint = Paint()

    private var framePadding = DEFAULT_FRAME_PADDING
    private var frameColor = DEFAULT_FRAME_COLOR
    private var frameWidth = DEFAULT_FRAME_WIDTH

    var isSelect = DEFAULT_SELECT

    /**
     * Both points are in parent coordinates. Each ACTION_MOVE compares them and then copies the
     * current point into the previous one.
     */
    private val mPreMovePointF = PointF()
    private val mCurMovePointF = PointF()

    private val controlLocation = DEFAULT_CONTROL_LOCATION
    private val deleteLocation = DEFAULT_DELETE_LOCATION

    private var mOnDeleteListener: OnDeleteListener? = null

    /**
     * As a BehaviorSubject it replays the latest value to a new subscriber. A resubscription in
     * onAttachedToWindow therefore re-applies the last slider value.
     */
    val sampleSimilarityObserver: BehaviorSubject<Float> = BehaviorSubject.create()

    private var sampleSimilarityDisposable: Disposable? = null

    init {
        init()
    }

    private fun init() {
        frameColor = Color.parseColor("#ff62dfff")
        metrics = getContext().getResources().getDisplayMetrics()
        framePadding = dp2px(DEFAULT_FRAME_PADDING)
        frameWidth = dp2px(DEFAULT_FRAME_WIDTH)
        mPaint.isAntiAlias = true
        mPaint.color = frameColor
        mPaint.strokeWidth = frameWidth.toFloat()
        mPaint.style = Paint.Style.STROKE

        // The 26dp handle size is set only when the drawable loads. Without the drawable the size
        // stays 0, so no margin is added and JudgeStatus can never hit that handle.
        var drawable = ContextCompat.getDrawable(context, R.drawable.amsc_signature_zoom)

        if (drawable != null) {
            mDrawableWidth = dp2px(26)
            mDrawableHeight = dp2px(26)
        }
        controlDrawable = drawable

        drawable = ContextCompat.getDrawable(context, R.drawable.asmc_esignature_delete)
        if (drawable != null) {
            mDeleteDrawableHeight = dp2px(26)
            mDeleteDrawableWidth = dp2px(26)
        }
        deleteDrawable = drawable

        // mBitmap is still null during construction, so this call returns at once.
        transformDraw()

        // Maps the 0..1 slider value to a similarity of 0.5..0.9 and re-renders the transparent bitmap
        subscribeSampleSimilarity()
    }

    private fun subscribeSampleSimilarity() {
        // throttleLast emits the latest value of each 200 ms window. A slider value of 0.75 maps
        // to 0.75 * 0.4 + 0.5 = 0.8. A null result from the helper clears mBitmap, and onDraw then
        // draws nothing.
        sampleSimilarityDisposable = sampleSimilarityObserver.throttleLast(200, TimeUnit.MILLISECONDS).subscribe {
            mCurSampleSimilarity = ((it * 0.4) + 0.5).toFloat()
            transparentBitmap(mOriginalBitmap, mCurSampleSimilarity) {
                mBitmap = it
                if (mBitmap != null) {
                    transformDraw()
                }
            }
        }
    }

    /**
     * Both the touch point and the handle centres are in view-local coordinates. The hit radius is
     * half of the larger side of the zoom drawable, used for both handles (13dp for a 26dp icon).
     * The zoom handle is tested first, so it wins where the two overlap.
     */
    private fun JudgeStatus(x: Float, y: Float): Int {
        val curP = PointF(x, y)
        val controlP = PointF(mControlPoint.x.toFloat(), mControlPoint.y.toFloat())
        val deleteP = PointF(mDeletePoint.x.toFloat(), mDeletePoint.y.toFloat())

        val distanceControl = distance4PointF(curP, controlP)
        val distanceDelete = distance4PointF(curP, deleteP)
        if (distanceControl < (mDrawableWidth / 2).coerceAtLeast(mDrawableHeight / 2)) {
            return STATUS_ROTATE_ZOOM
        } else if (distanceDelete < (mDrawableWidth / 2).coerceAtLeast(mDrawableHeight / 2)) {
            return STATUS_DELETE
        } else {
            return STATUS_DRAG
        }
    }

    private fun LocationToPoint(location: Int): Point {
        // Returns the corner Point object itself, not a copy, so mControlPoint and mDeletePoint
        // share an instance with a corner.
        return when (location) {
            LEFT_TOP -> mLTPoint
            LEFT_BOTTOM -> mLBPoint
            RIGHT_TOP -> mRTPoint
            RIGHT_BOTTOM -> mRBPoint
            else -> mLTPoint
        }
    }

    /**
     * The view's size is the rotated box plus both handle sizes, centred on mCenterPoint. Example:
     * a 200x100 box with 52px handles gives 304x204, and a centre of (500,400) gives a left of 348
     * and a top of 298.
     */
    private fun adjustLayout() {
        if (mBitmap == null) return
        val newWidth = mViewWidth + mDrawableWidth + mDeleteDrawableWidth
        val newHeight = mViewHeight + mDrawableHeight + mDeleteDrawableHeight
        val left = (mCenterPoint.x - newWidth / 2).toInt()
        val top = (mCenterPoint.y - newHeight / 2).toInt()
        mViewPaddingLeft = left
        mViewPaddingTop = top
        layout(left, top, left + newWidth, top + newHeight)
    }

    /**
     * Rotates the padded, unrotated rectangle's corners about its centre and measures their
     * bounding box. It then shifts the corners so the box's top-left lands at half a handle from
     * the view's origin. Example at 0 degrees: a rect from (-8,-8) to (208,108) gives a 216x116
     * box centred at (100,50), so offsetX is 8 and the LT corner's x becomes -8 + 8 + half the
     * handle width.
     */
    private fun computeRect(
        LTx: Int,
        LTy: Int,
        RBx: Int,
        RBy: Int,
        mDegree: Float
    ) {
        val LT = Point(LTx, LTy)
        val RT = Point(RBx, LTy)
        val RB = Point(RBx, RBy)
        val LB = Point(LTx, RBy)
        val CENTER = Point((LTx + RBx) / 2, (LTy + RBy) / 2)

        mLTPoint = obtainRoationPoint(CENTER, LT, mDegree)
        mRTPoint = obtainRoationPoint(CENTER, RT, mDegree)
        mRBPoint = obtainRoationPoint(CENTER, RB, mDegree)
        mLBPoint = obtainRoationPoint(CENTER, LB, mDegree)

        val maxW = getMaxValue(intArrayOf(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x))
        val minW = getMinValue(intArrayOf(mLTPoint.x, mRTPoint.x, mRBPoint.x, mLBPoint.x))
        mViewWidth = maxW - minW

        val maxH = getMaxValue(intArrayOf(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y))
        val minH = getMinValue(intArrayOf(mLTPoint.y, mRTPoint.y, mRBPoint.y, mLBPoint.y))
        mViewHeight = maxH - minH

        // The integer division can round, so the shift can be off by a pixel for odd sizes.
        val viewCenterPoint = Point((maxW + minW) / 2, (maxH + minH) / 2)

        offsetX = mViewWidth / 2 - viewCenterPoint.x
        offsetY = mViewHeight / 2 - viewCenterPoint.y

        mLTPoint.x += offsetX + mDrawableWidth / 2
        mRTPoint.x += offsetX + mDrawableWidth / 2
        mRBPoint.x += offsetX + mDrawableWidth / 2
        mLBPoint.x += offsetX + mDrawableWidth / 2

        mLTPoint.y += offsetY + mDrawableHeight / 2
        mRTPoint.y += offsetY + mDrawableHeight / 2
        mRBPoint.y += offsetY + mDrawableHeight / 2
        mLBPoint.y += offsetY + mDrawableHeight / 2

        mControlPoint = LocationToPoint(controlLocation)
        mDeletePoint = LocationToPoint(deleteLocation)

    }

    // Rotates source around center by the given number of degrees
    private fun obtainRoationPoint(
        center: Point,
        source: Point,
        rotate: Float
    ): Point {
        // Finds the polar angle of the vector quadrant by quadrant, adds rotate, and rebuilds the
        // point. The y axis points down, so positive degrees turn clockwise on screen. Example:
        // (0,10) rotated by 90 degrees starts at 90, reaches 180, and gives (-10,0).
        val vector = Point()
        vector.x = source.x - center.x
        vector.y = source.y - center.y

        val rotation = Point()

        val module = sqrt(
            (vector.x * vector.x + vector.y * vector.y).toDouble()
        )

        var originAngle = 0.0

        // A zero-length vector returns the centre instance itself, which avoids dividing by a
        // module of 0.
        if (vector.x == 0 && vector.y == 0) {
            return center
        }

        if (vector.x >= 0 && vector.y >= 0) {
            originAngle = asin(vector.y / module)
        } else if (vector.x < 0 && vector.y >= 0) {
            originAngle = asin(abs(vector.x) / module) + Math.PI / 2
        } else if (vector.x < 0 && vector.y < 0) {
            originAngle = asin(abs(vector.y) / module) + Math.PI
        } else if (vector.x >= 0 && vector.y < 0) {
            originAngle = asin(vector.x / module) + Math.PI / 2 * 3
        }

        originAngle = radianToDegree(originAngle)
        val targetRadian = degreeToRadian(originAngle + rotate)

        // The result is rounded to whole pixels, so corners can drift by up to half a pixel per
        // axis.
        rotation.x = (cos(targetRadian) * module).roundToInt()
        rotation.y = (sin(targetRadian) * module).roundToInt()
        rotation.x += center.x
        rotation.y += center.y

        return rotation
    }

    private fun degreeToRadian(degree: Double): Double {
        return degree * Math.PI / 180
    }

    private fun radianToDegree(radian: Double): Double {
        return radian * 180 / Math.PI
    }

    internal fun transformDraw() {
        val bitmap = mBitmap ?: return

        // BW and BH are the scaled bitmap size. The frame is padded by framePadding on every side,
        // so its centre equals (BW/2, BH/2), which is the pivot of the matrix rotation.
        val BW = (bitmap.width * mScale).toInt()
        val BH = (bitmap.height * mScale).toInt()

        computeRect(-framePadding, -framePadding, BW + framePadding, BH + framePadding, mDegree)
        mMatrix.setScale(mScale, mScale)

        // The remainder keeps the rotation passed here within (-360, 360). mDegree itself keeps
        // accumulating without bound.
        mMatrix.postRotate(mDegree % 360, (BW / 2).toFloat(), (BH / 2).toFloat())
        mMatrix.postTranslate((offsetX + mDrawableWidth / 2).toFloat(), (offsetY + mDrawableHeight / 2).toFloat())

        // postInvalidate lets this run from the similarity subscription as well as from the UI
        // thread.
        postInvalidate()
    }

    private fun transparentBitmap(bitmap: Bitmap?, similariy: Float, callback: (Bitmap?) -> Unit) {
        // A null source answers the callback synchronously with null.
        if (bitmap == null) {
            callback.invoke(null)
            return
        }

        ESignatureHelper.transparentBitmapIO(bitmap, mCurSampleColor, similariy, callback)
    }

    override fun onDraw(canvas: Canvas) {
        // Lays the view out around mCenterPoint before painting, so the view's bounds follow the
        // latest centre and size.
        adjustLayout()
        super.onDraw(canvas)

        val bitmap = mBitmap ?: return

        canvas.drawBitmap(bitmap, mMatrix, null)

        if (isSelect) {
            mPath.reset()
            // The path closes at LT and then goes on to RT again, so the LT corner is drawn as a
            // join inside one contour rather than as the start and end of the stroke.
            mPath.moveTo(mLTPoint.x.toFloat(), mLTPoint.y.toFloat())
            mPath.lineTo(mRTPoint.x.toFloat(), mRTPoint.y.toFloat())
            mPath.lineTo(mRBPoint.x.toFloat(), mRBPoint.y.toFloat())
            mPath.lineTo(mLBPoint.x.toFloat(), mLBPoint.y.toFloat())
            mPath.lineTo(mLTPoint.x.toFloat(), mLTPoint.y.toFloat())
            mPath.lineTo(mRTPoint.x.toFloat(), mRTPoint.y.toFloat())
            canvas.drawPath(mPath, mPaint)

            controlDrawable?.also {
                // Centres each drawable on its handle point, using that handle's own size.
                it.setBounds(
                    mControlPoint.x - mDrawableWidth / 2, mControlPoint.y - mDrawableHeight / 2,
                    mControlPoint.x + mDrawableWidth / 2, mControlPoint.y + mDrawableHeight / 2
                )
            }
            controlDrawable?.draw(canvas)

            deleteDrawable?.also {
                it.setBounds(
                    mDeletePoint.x - mDeleteDrawableWidth / 2, mDeletePoint.y - mDeleteDrawableHeight / 2,
                    mDeletePoint.x + mDeleteDrawableWidth / 2, mDeletePoint.y + mDeleteDrawableHeight / 2
                )
            }
            deleteDrawable?.draw(canvas)
        }
    }

    fun changeColor(color: String) {
        // Recolors every non-transparent pixel, keeps transparent ones
        mBitmap = ESignatureHelper.changeESignatureColor(mBitmap) { if (it != Color.TRANSPARENT) Color.parseColor(color) else Color.TRANSPARENT }
        if (mBitmap != null) {
            mCurSampleColor = color
            postInvalidate()
        }
    }

    /**
     * Values are expected in 0..1. The mapping has no clamp, so other values give similarities
     * outside 0.5..0.9.
     */
    fun changeSampleSimilarity(similarity: Float) {
        sampleSimilarityObserver.onNext(similarity)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A touch on an unselected view selects it and then still handles the same event.
        if (!isSelect) {
            isSelect = true
            postInvalidate()
            mOnSelectChanged?.invoke(isSelect)
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The stored point is in parent coordinates, while JudgeStatus gets local ones
                // because the handle points are in view space.
                mPreMovePointF.set(event.x + mViewPaddingLeft, event.y + mViewPaddingTop)
                mStatus = JudgeStatus(event.x, event.y)
            }

            MotionEvent.ACTION_UP -> {
                // The delete callback fires on release only if the press began on the delete
                // handle, wherever the finger ends up.
                if (mStatus == STATUS_DELETE) {
                    mOnDeleteListener?.onDelete()
                }
                mStatus = STATUS_INIT
            }

            MotionEvent.ACTION_MOVE -> {
                mCurMovePointF.set(event.x + mViewPaddingLeft, event.y + mViewPaddingTop)
                when (mStatus) {
                    STATUS_ROTATE_ZOOM -> {
                        val bitmap = mBitmap!!

                        // Scale is the finger's distance from the centre divided by half the
                        // diagonal of the unscaled bitmap. Example: for a 200x100 bitmap the
                        // half-diagonal is about 111.8, so a finger 223.6 away gives a scale of 2
                        // before the clamp.
                        val BW = bitmap.width / 2
                        val BH = bitmap.height / 2
                        val moduleDST = sqrt((BW * BW + BH * BH).toDouble()).toFloat()
                        var scale = distance4PointF(mCenterPoint, mCurMovePointF) / moduleDST
                        scale = when {
                            scale <= MIN_SCALE -> MIN_SCALE;
                            scale >= MAX_SCALE -> MAX_SCALE;
                            else -> scale
                        };

                        // Law of cosines gives the angle swept around the center since the last move
                        val a = distance4PointF(mCenterPoint, mPreMovePointF).toDouble()
                        val b = distance4PointF(mPreMovePointF, mCurMovePointF).toDouble()
                        val c = distance4PointF(mCenterPoint, mCurMovePointF).toDouble()
                        // Rounding can push the cosine slightly outside -1..1, where acos would
                        // return NaN and corrupt mDegree.
                        var cos_b = (a * a + c * c - b * b) / (2 * a * c)
                        if (cos_b >= 1) cos_b = 1.0;
                        if (cos_b <= -1) cos_b = -1.0;
                        var angle = radianToDegree(acos(cos_b)).toFloat()

                        val originVector = PointF(
                            mPreMovePointF.x - mCenterPoint.x,
                            mPreMovePointF.y - mCenterPoint.y
                        )
                        val currentVector = PointF(
                            mCurMovePointF.x - mCenterPoint.x,
                            mCurMovePointF.y - mCenterPoint.y
                        )
                        // The sign of the cross product decides the direction. Going from (1,0) to
                        // (0,1), which turns toward +y (down on screen), gives +1, so the angle
                        // stays positive. That matches the direction obtainRoationPoint and
                        // postRotate turn for positive degrees.
                        val isClockWise = originVector.x * currentVector.y - originVector.y * currentVector.x < 0
                        if (isClockWise) angle = -angle
                        mDegree += angle
                        mScale = scale
                        transformDraw()
                    }
                    STATUS_DRAG -> {
                        // A drag only moves the centre and re-lays out the view. The matrix and
                        // corners are view-local, so they need no recompute.
                        mCenterPoint.x += mCurMovePointF.x - mPreMovePointF.x
                        mCenterPoint.y += mCurMovePointF.y - mPreMovePointF.y
                        adjustLayout()
                    }
                }
                mPreMovePointF.set(mCurMovePointF)
            }
        }
        // The view returns true for every event, so it keeps receiving the rest of the gesture.
        return true
    }

    /**
     * The scale takes effect at once, but the centre is set only in the callback. If transparency
     * yields null, the unprocessed bitmap is shown instead.
     */
    fun setImageBitmap(bitmap: Bitmap?, mScale: Float, centerX: Float, centerY: Float) {
        mOriginalBitmap = bitmap
        this.mScale = mScale
        transparentBitmap(bitmap, mCurSampleSimilarity) {
            mBitmap = it ?: bitmap
            mCenterPoint.x = centerX
            mCenterPoint.y = centerY
            transformDraw()
        }
    }

    /**
     * Sorts a copy and takes its last element, which is the largest. Callers here always pass four
     * values.
     */
    private fun getMaxValue(array: IntArray) : (Int) {
        val mList = array.toMutableList()
        mList.sort()
        return mList[mList.size - 1]
    }

    private fun getMinValue(array: IntArray) : (Int) {
        val mList = array.toMutableList()
        mList.sort()
        return mList[0]
    }

    private fun dp2px(dp: Int): Int {
        // The result is truncated, not rounded. For example, 26dp at a density of 2.625 gives
        // 68.25, which becomes 68.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            metrics
        ).toInt()
    }

    private fun distance4PointF(pf1: PointF, pf2: PointF): Float {
        val x = pf2.x - pf1.x
        val y = pf2.y - pf1.y
        return sqrt(x * x + y * y)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resubscribes when the earlier subscription was disposed or never made, since null
        // compares as not false. The constructor already subscribes, so the first attach skips
        // this.
        if (sampleSimilarityDisposable?.isDisposed != false) {
            subscribeSampleSimilarity()
        }
    }

    override fun onDetachedFromWindow() {
        // Disposing stops bitmap re-rendering while the view is off screen. onAttachedToWindow
        // subscribes again.
        sampleSimilarityDisposable?.dispose()
        super.onDetachedFromWindow()
    }

    fun setOnDeleteListener(deleteListener: OnDeleteListener) {
        this.mOnDeleteListener = deleteListener
    }

    /**
     * Called from ACTION_UP on the delete handle. The view does not remove itself, so the listener
     * has to do that.
     */
    interface OnDeleteListener {
        fun onDelete()
    }

}
