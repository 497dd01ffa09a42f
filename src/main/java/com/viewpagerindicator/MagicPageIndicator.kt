/*
 * Draws a row or column of page dots: each page gets a fill circle and, with a positive stroke, an
 * outline, and a solid circle on top marks the selected page. The init block reads colors, sizes,
 * orientation, centering, snapping and dot count from styled attributes, falling back to resource
 * defaults. onMeasure sizes the view from count and radius, swapping the axes for vertical
 * orientation. onDraw spaces the dots three radii apart along the long axis. Only the page
 * position survives instance-state save and restore. Each setter updates a field or paint, then
 * requests a redraw, a relayout, or both.
 */
package com.viewpagerindicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout.HORIZONTAL
import android.widget.LinearLayout.VERTICAL
import androidx.core.view.ViewConfigurationCompat
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.R.styleable

class MagicPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = R.attr.vpiCirclePageIndicatorStyle
) : View(context, attrs, defStyle) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * In snap mode the selected dot is drawn at snapPage; otherwise it is drawn at currentPage
     * plus offset. setCurrentPage and state restore assign both together.
     */
    private var currentPage = 0
    private var snapPage = 0
    /**
     * Stays 3 when the init block skips attribute reading. onDraw draws nothing when it is 0.
     */
    private var count = 3

    private var centered = false
    /**
     * setOrientation accepts only HORIZONTAL or VERTICAL, but the value read in init is taken as
     * is. Measuring and drawing treat anything other than HORIZONTAL as vertical.
     */
    private var orientation = 0
    private var radius = 0f
    private var snap = false

    /**
     * Fraction of the dot spacing added to the selected dot's position when snap is off.
     */
    private var offset = 0f

    private var touchSlop: Int = 0

    init {
        // In the layout editor no resources or attributes are read, so the fields keep their
        // initial values, such as count 3 and radius 0.
        if (!isInEditMode) {
            val res = resources

            val defaultFillColor = res.getColor(R.color.amsc_default_circle_indicator_page_color)
            val defaultStrokeColor = res.getColor(R.color.amsc_default_circle_indicator_stroke_color)
            val defaultStrokeWidth = res.getDimension(R.dimen.amsc_default_circle_indicator_stroke_width)

            val defaultSelectedColor =
                res.getColor(R.color.amsc_default_circle_indicator_fill_color)
            val defaultRadius = res.getDimension(R.dimen.amsc_default_circle_indicator_radius)
            val defaultOrientation = res.getInteger(R.integer.amsc_default_circle_indicator_orientation)
            val defaultCentered = res.getBoolean(R.bool.amsc_default_circle_indicator_centered)
            val defaultSnap = res.getBoolean(R.bool.amsc_default_circle_indicator_snap)
            val defaultCount = res.getInteger(R.integer.amsc_default_circle_indicator_dot_num)

            val array =
                context.obtainStyledAttributes(attrs, styleable.CirclePageIndicator, defStyle, 0)

            // Indexes are positions in the CirclePageIndicator styleable array. Each getter falls
            // back to the resource default when the attribute is absent.
            centered = array.getBoolean(2, defaultCentered)
            orientation = array.getInt(0, defaultOrientation)

            fillPaint.style = Paint.Style.FILL
            fillPaint.color = array.getColor(5, defaultFillColor)

            strokePaint.style = Paint.Style.STROKE
            strokePaint.color =
                array.getColor(8, defaultStrokeColor)
            strokePaint.strokeWidth =
                array.getDimension(9, defaultStrokeWidth)

            selectedPaint.style = Paint.Style.FILL
            selectedPaint.color =
                array.getColor(4, defaultSelectedColor)
            radius = array.getDimension(6, defaultRadius)
            snap = array.getBoolean(7, defaultSnap)

            count = array.getInt(3, defaultCount)

            val background = array.getDrawable(1)
            if (background != null) {
                setBackgroundDrawable(background)
            }

            // Every read from the TypedArray must happen before this recycle.
            array.recycle()

            val configuration = ViewConfiguration.get(context)
            touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration)
        }
    }

    private fun measureWidth(measureSpec: Int): Int {
        var result: Int
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            // Each dot's diameter plus one radius of gap between neighbours, plus one pixel. For
            // example, count 3, radius 4 and no padding give 24 + 8 + 1 = 33.
            result = (paddingLeft + paddingRight + 2 * count * radius + (count - 1) * radius + 1).toInt()
            if (specMode == View.MeasureSpec.AT_MOST) {
                // AT_MOST clamps the content size to the limit. UNSPECIFIED keeps the content size
                // unchanged.
                result = Math.min(result, specSize)
            }
        }
        return result
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec
     * A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private fun measureHeight(measureSpec: Int): Int {
        var result: Int
        val specMode = View.MeasureSpec.getMode(measureSpec)
        val specSize = View.MeasureSpec.getSize(measureSpec)

        if (specMode == View.MeasureSpec.EXACTLY) {
            result = specSize
        } else {
            // One dot diameter plus padding and one pixel: radius 4 and no padding give 9.
            result = (2 * radius + paddingTop + paddingBottom + 1).toInt()
            if (specMode == View.MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize)
            }
        }
        return result
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val count = count
        if (count == 0) {
            return
        }

        val longSize: Int
        val longPaddingBefore: Int
        val longPaddingAfter: Int
        val shortPaddingBefore: Int
        if (orientation == HORIZONTAL) {
            longSize = width
            longPaddingBefore = paddingLeft
            longPaddingAfter = paddingRight
            shortPaddingBefore = paddingTop
        } else {
            longSize = height
            longPaddingBefore = paddingTop
            longPaddingAfter = paddingBottom
            shortPaddingBefore = paddingLeft
        }

        // Dot centers are one diameter plus a one-radius gap apart.
        val threeRadius = 3 * radius
        val shortOffset = shortPaddingBefore + radius
        var longOffset = longPaddingBefore + radius
        if (centered) {
            // Shifts the first center by half the free length minus half of count times the
            // spacing. For example, long size 100, no padding, count 3 and radius 4 give 4 + 50 -
            // 18 = 36, so the centers fall at 36, 48 and 60.
            longOffset += (longSize - longPaddingBefore - longPaddingAfter) / 2.0f -
                    count * threeRadius / 2.0f
        }

        var dX: Float
        var dY: Float

        var pageFillRadius = radius
        if (strokePaint.strokeWidth > 0) {
            // Pulls the fill inside the stroke ring: radius 4 with stroke width 2 gives a fill
            // radius of 3.
            pageFillRadius -= strokePaint.strokeWidth / 2.0f
        }

        // Draw stroked circles
        for (iLoop in 0 until count) {
            val drawLong = longOffset + iLoop * threeRadius
            if (orientation == HORIZONTAL) {
                dX = drawLong
                dY = shortOffset
            } else {
                dX = shortOffset
                dY = drawLong
            }
            // Only paint fill if not completely transparent
            if (fillPaint.alpha > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, fillPaint)
            }

            // Only paint stroke if a stroke width was non-zero
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint)
            }
        }

        // Draw the filled circle according to the current scroll
        var cx = (if (snap) snapPage else currentPage) * threeRadius
        if (!snap) {
            cx += offset * threeRadius
        }
        if (orientation == HORIZONTAL) {
            dX = longOffset + cx
            dY = shortOffset
        } else {
            dX = shortOffset
            dY = longOffset + cx
        }
        canvas.drawCircle(dX, dY, radius, selectedPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(
                measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec)
            )
        } else {
            // For vertical orientation the width is measured as the short axis with measureHeight,
            // and the height as the long axis with measureWidth.
            setMeasuredDimension(
                measureHeight(widthMeasureSpec),
                measureWidth(heightMeasureSpec)
            )
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // The cast throws ClassCastException unless the state is the SavedState produced by
        // onSaveInstanceState.
        val savedState = state as SavedState
        super.onRestoreInstanceState(savedState.superState)
        currentPage = savedState.position
        snapPage = savedState.position
        requestLayout()
    }


    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        // Only currentPage is stored. Everything else either comes from attributes again or, like
        // offset, starts from its initial value.
        savedState.position = currentPage
        return savedState
    }

    /**
     * Moves the selected dot to the given page; only applies in snap mode.
     */
    fun setCurrentPage(page: Int) {
        if (snap) {
            currentPage = page
            snapPage = page
            invalidate()
        }
    }

    fun setOrientation(orientation: Int) {
        when (orientation) {
            HORIZONTAL, VERTICAL -> {
                this.orientation = orientation
                // Both measuring and drawing depend on the orientation, so a relayout is needed.
                requestLayout()
            }
            else -> throw IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.")
        }
    }

    /**
     * Set the radius of the dots.
     */
    fun setRadius(radius: Float) {
        this.radius = radius
        // The radius feeds both the measured size and the drawing, so this requests a relayout and
        // a redraw.
        requestLayout()
        invalidate()
    }

    fun setSnap(snap: Boolean) {
        // Snap changes only where the selected dot is drawn, so a redraw is enough.
        this.snap = snap
        invalidate()
    }

    /**
     * Sets the stroke color for unselected dots
     */
    fun setStrokeColor(strokeColor: Int) {
        strokePaint.color = strokeColor
        invalidate()
    }

    /**
     * Sets the color of the filled dots
     */
    fun setFillColor(fillColor: Int) {
        // Sets the selected dot's paint. The interiors of the other dots use fillPaint, which no
        // setter here changes.
        selectedPaint.color = fillColor
        invalidate()
    }

    /**
     * Sets the width of the stroke of the unselected dots
     */
    fun setStrokeWidth(strokeWidth: Float) {
        // The stroke width changes the fill radius and decides whether outlines are drawn, but not
        // the measured size, so only a redraw is requested.
        strokePaint.strokeWidth = strokeWidth
        invalidate()
    }

    class SavedState : View.BaseSavedState {
        var position: Int = 0

        constructor(superState: Parcelable?) : super(superState)

        /**
         * Reads the same values that writeToParcel writes, in the same order: the superclass state
         * first, then the position int.
         */
        private constructor(`in`: Parcel) : super(`in`) {
            position = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(position)
        }

        override fun describeContents(): Int = 0

        /**
         * The companion named CREATOR is the Parcelable.Creator that rebuilds SavedState from a
         * Parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
            override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
        }
    }
}
