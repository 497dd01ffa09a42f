/*
 * Holds a detected quadrilateral as ten mutable ints: a confidence level, a type and four corner
 * points. Instances come from a synchronized pool of capacity 20. obtain() reuses a released
 * instance and overwrites every field, or constructs a new one. recycle() hands an instance back,
 * so it must not be used after that call. Bounding-box values, the centre and the crop check are
 * all derived from the corner coordinates, and equals and hashCode compare all ten fields.
 */
package com.evernote.android.pagecam

import android.graphics.Point
import android.view.View
import androidx.core.util.Pools
import kotlin.math.max
import kotlin.math.min

/**
 * The private constructor sends callers through obtain() and its wrappers, or through copy().
 */
class PageCamQuad private constructor(
    private var confLevel:Int,
    private var type:Int,
    private var topLeftX:Int,
    private var topLeftY:Int,
    private var topRightX:Int,
    private var topRightY:Int,
    private var bottomLeftX:Int,
    private var bottomLeftY:Int,
    private var bottomRightX:Int,
    private var bottomRightY:Int
) {
    /**
     * Used by maxX and maxY to take the largest of the four corner coordinates.
     */
    private fun maxOfFour(int1: Int, int2: Int, int3: Int, int4: Int): Int {
        return max(max(int1, int2), max(int3, int4))
    }

    private fun minOfFour(int1: Int, int2: Int, int3: Int, int4: Int): Int {
        return min(min(int1, int2), min(int3, int4))
    }

    fun setBottomLeftY(bottomLeftY: Int) {
        this.bottomLeftY = bottomLeftY
    }

    fun setBottomRightX(bottomRightX: Int) {
        this.bottomRightX = bottomRightX
    }

    fun setBottomRightY(bottomRightY: Int) {
        this.bottomRightY = bottomRightY
    }

    fun setConfLevel(confLevel: Int) {
        this.confLevel = confLevel
    }

    /**
     * Expects at least ten elements in the order confLevel, type, then x and y for top-left,
     * top-right, bottom-left and bottom-right. A shorter array throws
     * ArrayIndexOutOfBoundsException, and extra elements are ignored.
     */
    fun setValues(array: IntArray) {
        setConfLevel(array[0])
        setType(array[1])
        setTopLeftX(array[2])
        setTopLeftY(array[3])
        setTopRightX(array[4])
        setTopRightY(array[5])
        setBottomLeftX(array[6])
        setBottomLeftY(array[7])
        setBottomRightX(array[8])
        setBottomRightY(array[9])
    }

    fun setTopLeftX(topLeftX: Int) {
        this.topLeftX = topLeftX
    }

    fun setTopLeftY(topLeftY: Int) {
        this.topLeftY = topLeftY
    }

    fun setTopRightX(topRightX: Int) {
        this.topRightX = topRightX
    }

    fun setTopRightY(topRightY: Int) {
        this.topRightY = topRightY
    }

    fun setType(type: Int) {
        this.type = type
    }


    // Public getters
    val maxY: Int
        get() = maxOfFour(bottomLeftY, bottomRightY, topLeftY, topRightY)

    fun getBottomLeftX(): Int {
        return bottomLeftX
    }

    fun getBottomLeftY(): Int {
        return bottomLeftY
    }

    fun getBottomRightX(): Int {
        return bottomRightX
    }

    fun getBottomRightY(): Int {
        return bottomRightY
    }

    fun getConfLevel(): Int {
        return confLevel
    }

    val minX: Int
        get() = minOfFour(bottomLeftX, bottomRightX, topLeftX, topRightX)

    val maxX: Int
        get() = maxOfFour(bottomLeftX, bottomRightX, topLeftX, topRightX)

    val minY: Int
        get() = minOfFour(bottomLeftY, bottomRightY, topLeftY, topRightY)

    fun getTopLeftX(): Int {
        return topLeftX
    }

    fun getTopLeftY(): Int {
        return topLeftY
    }

    fun getTopRightX(): Int {
        return topRightX
    }

    fun getTopRightY(): Int {
        return topRightY
    }

    fun getType(): Int {
        return type
    }

    /**
     * Bounding-box width; for example, corner x values 10, 50, 12 and 48 give 50 - 10 = 40.
     */
    val width: Int
        get() = maxX - minX

    /**
     * Integer division truncates, so left 0 and right 5 give x = 2. The result is written into
     * outPoint when one is given, otherwise into a new Point, and that point is returned.
     */
    fun midpoint(left: Int, top: Int, right: Int, bottom: Int, outPoint: Point?): Point {

        val point = outPoint ?: Point()
        point.set(left + (right - left) / 2, top + (bottom - top) / 2)
        return point
    }
    /**
     * Returns the centre of the axis-aligned bounding box, not the average of the four corners.
     */
    fun getCenter(point: Point?): Point {
        return midpoint(minX, minY, maxX, maxY, point)
    }


    /**
     * True only when confLevel > 0, the corners are neither all zero nor share one x value, and,
     * when a view is given, they do not match the view's full rectangle. For example, a 100x200
     * view with corners (0,0), (100,0), (0,200) and (100,200) gives false.
     */
    fun isCropped(view: View?): Boolean {
        var checkCrop = confLevel > 0
        if (checkCrop) {
            // The degenerate test compares only the x coordinates of the four corners.
            checkCrop = !((0 == bottomLeftX && 0 == bottomLeftY && 0 == bottomRightX && 0 == bottomRightY && 0 == topLeftX && 0 == topLeftY && 0 == topRightX && 0 == topRightY) || (bottomLeftX == bottomRightX && bottomLeftX == topLeftX && bottomLeftX == topRightX))
        }

        if (checkCrop && view != null) {
            checkCrop = !(0 == topLeftX && 0 == topLeftY && view.width == topRightX && 0 == topRightY && 0 == bottomLeftX && view.height == bottomLeftY && view.width == bottomRightX && view.height == bottomRightY)
        }
        return checkCrop
    }

    /**
     * EMPTY is shared, so it never enters the pool. When the pool already holds 20 instances, the
     * released one is simply dropped.
     */
    fun recycle() {
        if (this !== EMPTY) {
            pool().release(this)
        }
    }
    companion object {

        /**
         * Keeps at most 20 idle quads for reuse.
         */
        private val POOL = Pools.SynchronizedPool<PageCamQuad>(20)

        private fun pool() = POOL

        /**
         * Must come after POOL, because obtain() reads the pool during companion initialisation.
         * The pool is empty at that point, so EMPTY is a new all-zero instance.
         */
        @JvmField
        val EMPTY = obtain()
        /**
         * Every argument defaults to 0, so a call with no arguments yields an all-zero quad.
         */
        @JvmStatic
        fun obtain(
            confLevel: Int = 0,
            type: Int = 0,
            topLeftX: Int = 0,
            topLeftY: Int = 0,
            topRightX: Int = 0,
            topRightY: Int = 0,
            bottomLeftX: Int = 0,
            bottomLeftY: Int = 0,
            bottomRightX: Int = 0,
            bottomRightY: Int = 0
        ): PageCamQuad {

            // A reused instance gets all ten fields overwritten, so no values from its previous
            // use carry over.
            return pool().acquire()?.run {
                setConfLevel(confLevel)
                setBottomLeftX(bottomLeftX)
                setBottomLeftY(bottomLeftY)
                setBottomRightX(bottomRightX)
                setBottomRightY(bottomRightY)
                setTopLeftX(topLeftX)
                setTopLeftY(topLeftY)
                setTopRightX(topRightX)
                setTopRightY(topRightY)
                setType(type)

                this
            } ?: PageCamQuad(
                confLevel,
                type,
                topLeftX,
                topLeftY,
                topRightX,
                topRightY,
                bottomLeftX,
                bottomLeftY,
                bottomRightX,
                bottomRightY
            )

        }

        /**
         * Returns a separate all-zero quad, not the shared EMPTY.
         */
        @JvmStatic
        fun empty() = obtain()
        /**
         * Every corner and the type are zero; only confLevel is set.
         */
        @JvmStatic
        fun ofConfLevel(confLevel: Int) = obtain(confLevel = confLevel)
        /**
         * Takes every field explicitly and forwards it to obtain(), so the result may be a pooled
         * instance.
         */
        @JvmStatic
        fun of(
            confLevel: Int,
            type: Int,
            topLeftX: Int,
            topLeftY: Int,
            topRightX: Int,
            topRightY: Int,
            bottomLeftX: Int,
            bottomLeftY: Int,
            bottomRightX: Int,
            bottomRightY: Int
        ): PageCamQuad {
            return obtain(
                confLevel,
                type,
                topLeftX,
                topLeftY,
                topRightX,
                topRightY,
                bottomLeftX,
                bottomLeftY,
                bottomRightX,
                bottomRightY
            )
        }
    }
    fun setBottomLeftX(bottomLeftX: Int) {
        this.bottomLeftX = bottomLeftX
    }

    // Creates a new, non-pooled instance
    fun copy(
        confLevel: Int,
        type: Int,
        topLeftX: Int,
        topLeftY: Int,
        topRightX: Int,
        topRightY: Int,
        bottomLeftX: Int,
        bottomLeftY: Int,
        bottomRightX: Int,
        bottomRightY: Int
    ): PageCamQuad {
        // Reads none of this instance's fields; every value comes from the arguments.
        return PageCamQuad(
            confLevel,
            type,
            topLeftX,
            topLeftY,
            topRightX,
            topRightY,
            bottomLeftX,
            bottomLeftY,
            bottomRightX,
            bottomRightY
        )
    }

    /**
     * Same reference returns true at once. Otherwise all ten fields must match, which is
     * consistent with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if ((other == null || other !is PageCamQuad)) return false
            val other = (other as PageCamQuad?)!!
            return (confLevel == other.confLevel && type == other.type && topLeftX == other.topLeftX && topLeftY == other.topLeftY && topRightX == other.topRightX && topRightY == other.topRightY && bottomLeftX == other.bottomLeftX && bottomLeftY == other.bottomLeftY && bottomRightX == other.bottomRightX && bottomRightY == other.bottomRightY)
        }

        return true
    }

    /**
     * Folds the fields in declaration order with multiplier 31, and Int overflow wraps. For
     * example, confLevel 1 and type 2 give 33 after the second step, before eight more
     * multiplications by 31.
     */
    override fun hashCode(): Int {
        var result = confLevel
        result = 31 * result + type
        result = 31 * result + topLeftX
        result = 31 * result + topLeftY
        result = 31 * result + topRightX
        result = 31 * result + topRightY
        result = 31 * result + bottomLeftX
        result = 31 * result + bottomLeftY
        result = 31 * result + bottomRightX
        result = 31 * result + bottomRightY
        return result
    }

    override fun toString(): String {
        return "PageCamQuad(confLevel=$confLevel, type=$type, topLeftX=$topLeftX, topLeftY=$topLeftY, topRightX=$topRightX, topRightY=$topRightY, bottomLeftX=$bottomLeftX, bottomLeftY=$bottomLeftY, bottomRightX=$bottomRightX, bottomRightY=$bottomRightY)"
    }


}
