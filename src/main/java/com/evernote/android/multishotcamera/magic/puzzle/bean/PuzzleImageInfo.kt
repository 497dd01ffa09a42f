/*
 * Holds one image placed on a puzzle page: its transform, the options for decoding it, its
 * original size, frame and point arrays, a focus flag and the index of its page.
 */
package com.evernote.android.multishotcamera.magic.puzzle.bean

import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF

import androidx.annotation.Keep

import com.evernote.android.multishotcamera.database.Image

@Keep
data class PuzzleImageInfo(
    var matrix: Matrix = Matrix(),
    var image: Image,
    var bitmapOptions: BitmapFactory.Options? = null,
    var fullScreenBitmapOptions: BitmapFactory.Options? = null, //页面尺寸的图片
    var originBitmapWidth: Int = 0,//原图宽
    var originBitmapHeight: Int = 0,
    var frame: RectF = RectF(),
    var srcPointArray: FloatArray = floatArrayOf(),
    var dstPointArray: FloatArray = floatArrayOf(),
    var focus: Boolean = false, //全屏编辑使用
    var pageIndex : Int//任何时候该数据都要正确
    ):Cloneable {
    /**
     * super.clone is the shallow Object copy, so the copy shares the same matrix, frame, image and
     * point arrays with the original.
     */
    public override fun clone(): Any {
        return super.clone()
    }
}
