/*
 * Composes photos onto white ARGB_8888 page bitmaps, and stacks or overlays bitmaps for printing
 * and sharing. The page layouts all follow the same steps. A slot size comes from the page width
 * and is swapped when an image is portrait. getResizedBitmap scales each image to cover its slot.
 * A top-left crop of the result is then drawn into a horizontally centered rectangle, with
 * 30-pixel gaps between stacked images. Most merge methods recycle their input bitmaps after
 * drawing, while the slogan and watermark methods draw into the background bitmap in place and
 * return it. saveImage writes a finished bitmap as a JPEG file.
 */
package com.evernote.android.multishotcamera.util

import com.evernote.android.bitmap.ImageFormat2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Log
import app.logging.LogForest
import com.evernote.android.multishotcamera.PreviewInfo
import java.io.File
import java.io.FileOutputStream

/**
 * Holds no state of its own; each method works only on its arguments, the bitmaps it creates and,
 * in saveImage, PreviewInfo.documentGuid.
 */
object ImageMerge {

    /**
     * Scales uniformly so the result covers newWidth × newHeight, with at least one side matching
     * exactly. Callers then crop the top-left newWidth × newHeight region through a source Rect.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        val width = bm.width
        val height = bm.height
        // Returns bm itself rather than a copy, so a caller that recycles both input and result
        // recycles the same object.
        if (newHeight == height && newWidth == width) {
            return bm
        }
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        // Taking the larger factor makes the image cover the box, never fit inside it. Example:
        // 3000 × 2000 into 438 × 276 gives factors 0.146 and 0.138, so 0.146 is used. The result
        // is 438 × 292, and the caller's crop drops the bottom 16 rows.
        val scale = Math.max(scaleWidth, scaleHeight)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        // The final true enables bilinear filtering, which smooths the downscaled output.
        val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
        return resizedBitmap
    }
    /*
    * 打印成A4纸,处理 A4 纸的逻辑
    * */
    fun certMergeBitmapThree(
        firstBitmap: Bitmap?,
        secondBitmap: Bitmap?,
        thirdBitmap: Bitmap?,
        widthA4: Int,
        heightA4: Int,
    ): Bitmap? {
        // Stacks three images vertically on a white widthA4 × heightA4 page. Each image's
        // orientation comes from its own dimensions: height > width counts as portrait, so a
        // square image counts as landscape. If any input is null or already recycled, the method
        // returns null without recycling anything. Otherwise all three inputs are recycled before
        // returning.
        if (
            firstBitmap == null || firstBitmap.isRecycled ||
            secondBitmap == null || secondBitmap.isRecycled ||
            thirdBitmap == null || thirdBitmap.isRecycled
        ) {
            return null
        }
        // 照片长宽比 y:x = 1.5862068965517242
        val bitmapWidth = (widthA4 * 0.4380952380952381).toInt()
        // With widthA4 = 1000, bitmapWidth is 438 and this gives 438 / 1.5862 = 276.13, truncated
        // to 276. A slot is therefore 438 × 276 landscape or 276 × 438 portrait.
        val bitmapHeight = (bitmapWidth / 1.5862068965517242).toInt()
        // 第一张照片的画布
        var dstBitmapLeft1 = (widthA4 - bitmapWidth) / 2
        var dstBitmapRight1 = (widthA4 + bitmapWidth) / 2
        var dstBitmapBottom1 = bitmapWidth
        var dstBitmapRight1Src = bitmapHeight
        val isFirstPortrait = firstBitmap.getHeight() > firstBitmap.getWidth()
        // dstBitmapRight1Src ends up holding the slot width and dstBitmapBottom1 the slot height.
        // For widthA4 = 1000, a portrait slot spans x 362..638 and a landscape slot keeps the
        // 281..719 span set above.
        if (isFirstPortrait) {
            dstBitmapLeft1 = (widthA4 - bitmapHeight) / 2
            dstBitmapRight1 = (widthA4 + bitmapHeight) / 2
            dstBitmapBottom1 = bitmapWidth
            dstBitmapRight1Src = bitmapHeight
        } else {
            dstBitmapBottom1 = bitmapHeight
            dstBitmapRight1Src = bitmapWidth
        }
        val isSecondPortrait = secondBitmap.getHeight() > secondBitmap.getWidth()
        // 第二张照片的画布
        var dstBitmapHeight2 = 0
        var dstBitmapWidth2 = 0
        if (isSecondPortrait) {
            dstBitmapHeight2 = bitmapWidth
            dstBitmapWidth2 = bitmapHeight
        } else {
            dstBitmapHeight2 = bitmapHeight
            dstBitmapWidth2 = bitmapWidth
        }
        // dstBitmapRight2 is the left edge and dstBitmapLeft2 the right edge of the centered slot,
        // and dstRect2 passes them in that order.
        val dstBitmapRight2 = (widthA4 - dstBitmapWidth2) / 2
        val dstBitmapLeft2 = (widthA4 + dstBitmapWidth2) / 2
        // 第三张照片的画布
        var dstBitmapHeight3 = 0
        var dstBitmapWidth3 = 0
        val isThirdPortrait = thirdBitmap.height > thirdBitmap.width
        if (isThirdPortrait) {
            dstBitmapHeight3 = bitmapWidth
            dstBitmapWidth3 = bitmapHeight
        } else {
            dstBitmapHeight3 = bitmapHeight
            dstBitmapWidth3 = bitmapWidth
        }
        val dstBitmapRight3 = (widthA4 - dstBitmapWidth3) / 2
        val dstBitmapLeft3 = (widthA4 + dstBitmapWidth3) / 2
        // The literal 4 passed to forceLog is the same level as Log.INFO in the check.
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(
                4, null, null,
                "magic - "
                        + "isFirstPortrait :" + isFirstPortrait
                        + ",isSecondPortrait:" + isSecondPortrait
                        + ",isThirdPortrait:" + isThirdPortrait,
            )
        }
        // Each scaled bitmap is at least as large as its slot in both directions, so the source
        // Rects below never reach past its edges.
        var scaleBitmap1 = getResizedBitmap(firstBitmap, dstBitmapRight1Src, dstBitmapBottom1)
        var scaleBitmap2 = getResizedBitmap(secondBitmap, dstBitmapWidth2, dstBitmapHeight2)
        var scaleBitmap3 = getResizedBitmap(thirdBitmap, dstBitmapWidth3, dstBitmapHeight3)
        var dstBitmap = Bitmap.createBitmap(widthA4, heightA4, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)
        // The middle image is centered vertically, the first sits 30 px above it and the third 30
        // px below. Example: heightA4 = 1414, portrait first (438 tall), landscape second (276
        // tall): top = 707 − 138 − 30 − 438 = 101, the second spans 569..845 and the third starts
        // at 875.
        var dstTop = heightA4  / 2 - dstBitmapHeight2 / 2 - 30 - dstBitmapBottom1
        var dstBottom = dstTop + dstBitmapBottom1
        // Because the source Rect starts at 0,0, any overflow from getResizedBitmap is cut from
        // the right or bottom, not evenly from both sides.
        var srcRect1 = Rect(0, 0, dstBitmapRight1Src, dstBitmapBottom1)
        var dstRect1 = Rect(dstBitmapLeft1, dstTop, dstBitmapRight1, dstBottom)
        var dstRect2Top = dstBottom + 30
        var dstRect2Bottom = dstRect2Top + dstBitmapHeight2
        var srcRect2 = Rect(0, 0, dstBitmapWidth2, dstBitmapHeight2)
        var dstRect2 = Rect(dstBitmapRight2, dstRect2Top, dstBitmapLeft2, dstRect2Bottom)

        var dstRect3Top = dstRect2Bottom + 30
        var dstRect3Bottom = dstRect3Top + dstBitmapHeight3
        var srcRect3 = Rect(0, 0, dstBitmapWidth3, dstBitmapHeight3)
        var dstRect3 = Rect(dstBitmapRight3, dstRect3Top, dstBitmapLeft3, dstRect3Bottom)

        /*
        * float dst_left, float dst_top, float dst_right, float dst_bottom
        * */

        canvas.drawBitmap(scaleBitmap1, srcRect1, dstRect1, null)
        canvas.drawBitmap(scaleBitmap2, srcRect2, dstRect2, null)
        canvas.drawBitmap(scaleBitmap3, srcRect3, dstRect3, null)
        // Recycling must follow the drawBitmap calls, since drawing a recycled bitmap throws.
        firstBitmap.recycle()
        secondBitmap.recycle()
        thirdBitmap.recycle()
        scaleBitmap1.recycle()
        scaleBitmap2.recycle()
        scaleBitmap3.recycle()
        return dstBitmap;
    }

    fun certMergeBitmapTwo(
        topBitmap: Bitmap?,
        bottomBitmap: Bitmap?,
        widthA4: Int,
        heightA4: Int,
    ): Bitmap? {
        // Same layout as certMergeBitmapThree but with two images. It also derives orientation
        // from each bitmap's dimensions and recycles both inputs on success.
        if (
            topBitmap == null || topBitmap.isRecycled ||
            bottomBitmap == null || bottomBitmap.isRecycled
        ) {
            return null
        }
        // 照片长宽比 y:x = 1.5862068965517242
        val bitmapWidth = (widthA4 * 0.4380952380952381).toInt()
        val bitmapHeight = (bitmapWidth / 1.5862068965517242).toInt()
        // 第一张照片的画布
        var dstBitmapLeft1 = (widthA4 - bitmapWidth) / 2
        var dstBitmapRight1 = (widthA4 + bitmapWidth) / 2
        var dstBitmapBottom1 = bitmapWidth
        var dstBitmapRight1Src = bitmapHeight
        val isFirstPortrait = topBitmap.getHeight() > topBitmap.getWidth()
        if (isFirstPortrait) {
            dstBitmapLeft1 = (widthA4 - bitmapHeight) / 2
            dstBitmapRight1 = (widthA4 + bitmapHeight) / 2
            dstBitmapBottom1 = bitmapWidth
            dstBitmapRight1Src = bitmapHeight
        } else {
            dstBitmapBottom1 = bitmapHeight
            dstBitmapRight1Src = bitmapWidth
        }
        val isSecondPortrait = bottomBitmap.getHeight() > bottomBitmap.getWidth()
        // 第二张照片的画布
        var dstBitmapHeight2 = 0
        var dstBitmapWidth2 = 0
        if (isSecondPortrait) {
            dstBitmapHeight2 = bitmapWidth
            dstBitmapWidth2 = bitmapHeight
        } else {
            dstBitmapHeight2 = bitmapHeight
            dstBitmapWidth2 = bitmapWidth
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(
                4, null, null,
                "magic - "
                        + "isFirstPortrait :" + isFirstPortrait
                        + ",isSecondPortrait:" + isSecondPortrait,
            )
        }
        val dstBitmapRight2 = (widthA4 - dstBitmapWidth2) / 2
        val dstBitmapLeft2 = (widthA4 + dstBitmapWidth2) / 2

        var scaleBitmap1 = getResizedBitmap(topBitmap, dstBitmapRight1Src, dstBitmapBottom1)
        var scaleBitmap2 = getResizedBitmap(bottomBitmap, dstBitmapWidth2, dstBitmapHeight2)
        var dstBitmap = Bitmap.createBitmap(widthA4, heightA4, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)
        // The 30 px gap straddles the page's vertical center. Example: heightA4 = 1414, landscape
        // first (276 tall): the first spans 416..692 and the second starts at 722, so the gap
        // 692..722 is centered on 707.
        var dstTop = heightA4  / 2 - 15 - dstBitmapBottom1
        var dstBottom = dstTop + dstBitmapBottom1
        var srcRect1 = Rect(0, 0, dstBitmapRight1Src, dstBitmapBottom1)
        var dstRect1 = Rect(dstBitmapLeft1, dstTop, dstBitmapRight1, dstBottom)
        var dstRect2Top = dstBottom + 30
        var dstRect2Bottom = dstRect2Top + dstBitmapHeight2
        var srcRect2 = Rect(0, 0, dstBitmapWidth2, dstBitmapHeight2)
        var dstRect2 = Rect(dstBitmapRight2, dstRect2Top, dstBitmapLeft2, dstRect2Bottom)

        /*
        * float dst_left, float dst_top, float dst_right, float dst_bottom
        * */

        canvas.drawBitmap(scaleBitmap1, srcRect1, dstRect1, null)
        canvas.drawBitmap(scaleBitmap2, srcRect2, dstRect2, null)
        // Both inputs and both scaled copies are released here; only the returned page stays
        // alive.
        topBitmap.recycle()
        bottomBitmap.recycle()
        scaleBitmap1.recycle()
        scaleBitmap2.recycle()
        return dstBitmap;
    }


    //Drawable-->Bitmap
    fun drawableToBitmap(drawable: Drawable, width: Int, height: Int): Bitmap {
        // Stretches the drawable to exactly width × height whatever its intrinsic size.
        val bitmap =
            Bitmap.createBitmap(
                width, height
                , Bitmap.Config.ARGB_8888
            )

        val canvas = Canvas(bitmap)
        // setBounds changes the drawable's own bounds, and they stay changed after this returns.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    //合并bitmap
    fun mergeBitmap(originBitmap: Bitmap?, addBitmap: Bitmap): Bitmap? {
        // With no origin, addBitmap itself is returned unchanged and not recycled. A recycled
        // addBitmap returns originBitmap untouched.
        if (originBitmap == null) {
            return addBitmap
        } else if (addBitmap.isRecycled) {
            return originBitmap
        }
        // The output width comes from addBitmap alone. Example: origin 800 × 600 and add 1000 ×
        // 400 give 1000 × 1000, with a 200 px white strip right of the origin.
        val bitmap = Bitmap.createBitmap(
            addBitmap.width,
            originBitmap.height + addBitmap.height,
            Bitmap.Config.ARGB_8888,
        )
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.parseColor("#ffffffff"))
        //向整个bitmap上画第一张bitmap
        canvas.drawBitmap(
            originBitmap, null,
            Rect(0, 0, originBitmap.width, originBitmap.height), null
        )
        //向整个Bitmap上画第二张Bitmap
        canvas.drawBitmap(
            addBitmap, 0f, originBitmap.height.toFloat(), null
        )
        // Both inputs are recycled, so callers may keep only the returned bitmap.
        originBitmap.recycle()
        addBitmap.recycle()
        return bitmap
    }

    fun mergeBitmapOne(
        bitmapSrc: Bitmap?,
        widthA4: Int,
        heightA4: Int,
        margin: Double
    ): Bitmap? {
        // Centers one image on a white page, scaled to the page width minus margin on each side
        // with its aspect ratio kept.
        if (bitmapSrc == null || bitmapSrc.isRecycled) {
            return null
        }
        val sourceWidth = bitmapSrc.width.toFloat()
        val sourceHeight = bitmapSrc.height.toFloat()

        // 目标区域的宽度和高度
        val dstWidth = (widthA4 - 2 * margin).toInt()
        // Example: widthA4 = 1000, margin = 50 gives dstWidth 900. A 3000 × 2000 source then gets
        // 900 × 2000 / 3000 = 600.
        val dstHeight =
            (dstWidth * sourceHeight / sourceWidth).toInt() // 根据原始bitmap的纵横比例，计算目标区域的高度
        // Filtering is off here, unlike getResizedBitmap. If the size already matches, Android
        // returns bitmapSrc itself.
        val scaledBmp = Bitmap.createScaledBitmap(bitmapSrc, dstWidth, dstHeight, false)
        val dstBitmap = Bitmap.createBitmap(
            widthA4,
            heightA4,
            Bitmap.Config.ARGB_8888
        ) // 创建A4纸大小的白色空白bitmap
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)

        val srcRect = Rect(0, 0, dstWidth, dstHeight)
        // Continuing the example with heightA4 = 1414, the rectangle is (50, 407, 950, 1007),
        // leaving equal white bands.
        val dstRect = Rect(
            (widthA4 - dstWidth) / 2,
            (heightA4 - dstHeight) / 2,
            (widthA4 + dstWidth) / 2,
            (heightA4 + dstHeight) / 2
        )
        canvas.drawBitmap(
            scaledBmp,
            srcRect,
            dstRect,
            null
        ) // 将原始bitmap绘制到目标区域，左右等宽、上下等高留白
        // Both the source and the scaled copy are recycled; when they are the same object it is
        // recycled twice.
        bitmapSrc.recycle();
        scaledBmp.recycle()
        return dstBitmap
    }

    fun mergeBitmapOneSplitPage(bitmapSrc: Bitmap?, widthA4: Int, heightA4: Int, ): Bitmap? {
        // Centers a single image in the same slot size the two- and three-image layouts use, on
        // both axes. Orientation comes from its dimensions, and the input is recycled on success.
        if (bitmapSrc == null || bitmapSrc.isRecycled) {
            return null;
        }
        // 照片长宽比 y:x = 1.5862068965517242
        val bitmapWidth = (widthA4 * 0.4380952380952381).toInt()
        val bitmapHeight = (bitmapWidth / 1.5862068965517242).toInt()
        // 第一张照片的画布
        var dstBitmapLeft1 = (widthA4 - bitmapWidth) / 2
        var dstBitmapRight1 = (widthA4 + bitmapWidth) / 2
        var dstBitmapBottom1 = bitmapWidth
        var dstBitmapRight1Src = bitmapHeight
        val isPortrait = bitmapSrc.getHeight() > bitmapSrc.getWidth()
        if (isPortrait) {
            dstBitmapLeft1 = (widthA4 - bitmapHeight) / 2
            dstBitmapRight1 = (widthA4 + bitmapHeight) / 2
            dstBitmapBottom1 = bitmapWidth
            dstBitmapRight1Src = bitmapHeight
        } else {
            dstBitmapBottom1 = bitmapHeight
            dstBitmapRight1Src = bitmapWidth
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(
                4, null, null,
                "magic - "
                        + "isPortrait :" + isPortrait,
            )
        }
        var scaleBitmap1 = getResizedBitmap(bitmapSrc, dstBitmapRight1Src, dstBitmapBottom1)


        var dstBitmap = Bitmap.createBitmap(widthA4, heightA4, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)
        // Example: heightA4 = 1414 with a landscape slot 276 tall gives top 569 and bottom 845.
        var dstTop = (heightA4 - dstBitmapBottom1) / 2
        var dstBottom = (heightA4 + dstBitmapBottom1) / 2
        var srcRect1 = Rect(0, 0, dstBitmapRight1Src, dstBitmapBottom1)
        var dstRect1 = Rect(dstBitmapLeft1, dstTop, dstBitmapRight1, dstBottom)
        canvas.drawBitmap(scaleBitmap1, srcRect1, dstRect1, null)
        bitmapSrc.recycle()
        scaleBitmap1.recycle()
        return dstBitmap;
    }

    fun mergeBitmapThree(
        firstBitmap: Bitmap?,
        secondBitmap: Bitmap?,
        thirdBitmap: Bitmap?,
        isFirstPortrait: Boolean,
        isSecondPortrait: Boolean,
        isThirdPortrait: Boolean,
        widthA4: Int,
        heightA4: Int,
    ): Bitmap? {
        // Same layout as certMergeBitmapThree, except orientation comes from the caller's flags
        // rather than the bitmaps' dimensions.
        if (
            firstBitmap == null || firstBitmap.isRecycled ||
            secondBitmap == null || secondBitmap.isRecycled ||
            thirdBitmap == null || thirdBitmap.isRecycled
        ) {
            return null;
        }
        // 照片长宽比 y:x = 1.5862068965517242
        val bitmapWidth = (widthA4 * 0.4380952380952381).toInt()
        val bitmapHeight = (bitmapWidth / 1.5862068965517242).toInt()
        // 第一张照片的画布
        var dstBitmapLeft1 = (widthA4 - bitmapWidth) / 2
        var dstBitmapRight1 = (widthA4 + bitmapWidth) / 2
        var dstBitmapBottom1 = bitmapWidth
        var dstBitmapRight1Src = bitmapHeight

        // A flag that disagrees with the bitmap only changes the crop. Example: a 3000 × 2000
        // image with isFirstPortrait true goes into a 276 × 438 slot. getResizedBitmap scales it
        // by 0.219 to 657 × 438, and only the left 276 columns are drawn.
        if (isFirstPortrait) {
            dstBitmapLeft1 = (widthA4 - bitmapHeight) / 2
            dstBitmapRight1 = (widthA4 + bitmapHeight) / 2
            dstBitmapBottom1 = bitmapWidth
            dstBitmapRight1Src = bitmapHeight
        } else {
            dstBitmapBottom1 = bitmapHeight
            dstBitmapRight1Src = bitmapWidth
        }
        // 第二张照片的画布
        var dstBitmapHeight2 = 0
        var dstBitmapWidth2 = 0
        if (isSecondPortrait) {
            dstBitmapHeight2 = bitmapWidth
            dstBitmapWidth2 = bitmapHeight
        } else {
            dstBitmapHeight2 = bitmapHeight
            dstBitmapWidth2 = bitmapWidth
        }
        val dstBitmapRight2 = (widthA4 - dstBitmapWidth2) / 2
        val dstBitmapLeft2 = (widthA4 + dstBitmapWidth2) / 2
        // 第三张照片的画布
        var dstBitmapHeight3 = 0
        var dstBitmapWidth3 = 0
        if (isThirdPortrait) {
            dstBitmapHeight3 = bitmapWidth
            dstBitmapWidth3 = bitmapHeight
        } else {
            dstBitmapHeight3 = bitmapHeight
            dstBitmapWidth3 = bitmapWidth
        }
        val dstBitmapRight3 = (widthA4 - dstBitmapWidth3) / 2
        val dstBitmapLeft3 = (widthA4 + dstBitmapWidth3) / 2

        var scaleBitmap1 = getResizedBitmap(firstBitmap, dstBitmapRight1Src, dstBitmapBottom1)
        var scaleBitmap2 = getResizedBitmap(secondBitmap, dstBitmapWidth2, dstBitmapHeight2)
        var scaleBitmap3 = getResizedBitmap(thirdBitmap, dstBitmapWidth3, dstBitmapHeight3)
        var dstBitmap = Bitmap.createBitmap(widthA4, heightA4, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)
        var dstTop = heightA4  / 2 - dstBitmapHeight2 / 2 - 30 - dstBitmapBottom1
        var dstBottom = dstTop + dstBitmapBottom1

        var srcRect1 = Rect(0, 0, dstBitmapRight1Src, dstBitmapBottom1)
        var dstRect1 = Rect(dstBitmapLeft1, dstTop, dstBitmapRight1, dstBottom)
        var dstRect2Top = dstBottom + 30
        var dstRect2Bottom = dstRect2Top + dstBitmapHeight2
        var srcRect2 = Rect(0, 0, dstBitmapWidth2, dstBitmapHeight2)
        var dstRect2 = Rect(dstBitmapRight2, dstRect2Top, dstBitmapLeft2, dstRect2Bottom)

        var dstRect3Top = dstRect2Bottom + 30
        var dstRect3Bottom = dstRect3Top + dstBitmapHeight3
        var srcRect3 = Rect(0, 0, dstBitmapWidth3, dstBitmapHeight3)
        var dstRect3 = Rect(dstBitmapRight3, dstRect3Top, dstBitmapLeft3, dstRect3Bottom)

        /*
        * float dst_left, float dst_top, float dst_right, float dst_bottom
        * */

        canvas.drawBitmap(scaleBitmap1, srcRect1, dstRect1, null)
        canvas.drawBitmap(scaleBitmap2, srcRect2, dstRect2, null)
        canvas.drawBitmap(scaleBitmap3, srcRect3, dstRect3, null)
        firstBitmap.recycle()
        secondBitmap.recycle()
        thirdBitmap.recycle()
        scaleBitmap1.recycle()
        scaleBitmap2.recycle()
        scaleBitmap3.recycle()
        return dstBitmap;
    }

    fun mergeBitmapTwo(
        topBitmap: Bitmap?,
        bottomBitmap: Bitmap?,
        isFirstPortrait: Boolean,
        isSecondPortrait: Boolean,
        widthA4: Int,
        heightA4: Int,
    ): Bitmap? {
        // Two-image variant of mergeBitmapThree. Orientation comes from the flags, and both inputs
        // are recycled on success.
        if (
            topBitmap == null || topBitmap.isRecycled ||
            bottomBitmap == null || bottomBitmap.isRecycled
        ) {
            return null
        }
        // 照片长宽比 y:x = 1.5862068965517242
        val bitmapWidth = (widthA4 * 0.4380952380952381).toInt()
        val bitmapHeight = (bitmapWidth / 1.5862068965517242).toInt()
        // 第一张照片的画布
        var dstBitmapLeft1 = (widthA4 - bitmapWidth) / 2
        var dstBitmapRight1 = (widthA4 + bitmapWidth) / 2
        var dstBitmapBottom1 = bitmapWidth
        var dstBitmapRight1Src = bitmapHeight

        if (isFirstPortrait) {
            dstBitmapLeft1 = (widthA4 - bitmapHeight) / 2
            dstBitmapRight1 = (widthA4 + bitmapHeight) / 2
            dstBitmapBottom1 = bitmapWidth
            dstBitmapRight1Src = bitmapHeight
        } else {
            dstBitmapBottom1 = bitmapHeight
            dstBitmapRight1Src = bitmapWidth
        }
        // 第二张照片的画布
        var dstBitmapHeight2 = 0
        var dstBitmapWidth2 = 0
        if (isSecondPortrait) {
            dstBitmapHeight2 = bitmapWidth
            dstBitmapWidth2 = bitmapHeight
        } else {
            dstBitmapHeight2 = bitmapHeight
            dstBitmapWidth2 = bitmapWidth
        }

        val dstBitmapRight2 = (widthA4 - dstBitmapWidth2) / 2
        val dstBitmapLeft2 = (widthA4 + dstBitmapWidth2) / 2

        var scaleBitmap1 = getResizedBitmap(topBitmap, dstBitmapRight1Src, dstBitmapBottom1)
        var scaleBitmap2 = getResizedBitmap(bottomBitmap, dstBitmapWidth2, dstBitmapHeight2)

        var dstBitmap = Bitmap.createBitmap(widthA4, heightA4, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(dstBitmap)
        canvas.drawColor(Color.WHITE)
        // Subtracting 15, half of the 30 px gap, places the gap's middle exactly at heightA4 / 2.
        var dstTop = heightA4  / 2 - 15 - dstBitmapBottom1
        var dstBottom = dstTop + dstBitmapBottom1

        var srcRect1 = Rect(0, 0, dstBitmapRight1Src, dstBitmapBottom1)
        var dstRect1 = Rect(dstBitmapLeft1, dstTop, dstBitmapRight1, dstBottom)
        var dstRect2Top = dstBottom + 30
        var dstRect2Bottom = dstRect2Top + dstBitmapHeight2
        var srcRect2 = Rect(0, 0, dstBitmapWidth2, dstBitmapHeight2)
        var dstRect2 = Rect(dstBitmapRight2, dstRect2Top, dstBitmapLeft2, dstRect2Bottom)

        /*
        * float dst_left, float dst_top, float dst_right, float dst_bottom
        * */

        canvas.drawBitmap(scaleBitmap1, srcRect1, dstRect1, null)
        canvas.drawBitmap(scaleBitmap2, srcRect2, dstRect2, null)
        topBitmap.recycle()
        bottomBitmap.recycle()
        scaleBitmap1.recycle()
        scaleBitmap2.recycle()
        return dstBitmap
    }

    fun mergeQrCodeBitmap(originBitmap: Bitmap?, qrCodeBitmap: Bitmap): Bitmap? {
        // Appends qrCodeBitmap below originBitmap, aligned to the right edge, on a canvas as wide
        // as the origin. A QR code wider than the origin starts at a negative x and is clipped on
        // the left.
        if (originBitmap == null || qrCodeBitmap.isRecycled) {
            return null;
        } else {
            // Example: origin 1000 × 1400 and QR 200 × 200 give a 1000 × 1600 canvas with the QR
            // at (800, 1400).
            val bitmap = Bitmap.createBitmap(
                originBitmap.width,
                originBitmap.height + qrCodeBitmap.height,
                Bitmap.Config.ARGB_8888,
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.parseColor("#ffffffff"))
            //向整个bitmap上画第一张bitmap
            canvas.drawBitmap(
                originBitmap, null,
                Rect(0, 0, originBitmap.width, originBitmap.height), null
            )
            //向整个Bitmap上画第二张Bitmap
            canvas.drawBitmap(
                qrCodeBitmap,
                (originBitmap.width - qrCodeBitmap.width).toFloat(),
                originBitmap.height.toFloat(),
                null,
            )
            // Both inputs are recycled; callers keep only the returned bitmap.
            originBitmap.recycle()
            qrCodeBitmap.recycle()
            return bitmap
        }
    }

    fun mergeQrCodeBitmapCenterBottom(
        context: Context,
        originBitmap: Bitmap?,
        qrCodeBitmap: Bitmap,
    ): Bitmap? {
        // The canvas grows by the QR height, but the QR is centered horizontally and starts
        // ViewUtil.dpToPixels(context, 20f) above the origin's bottom. It therefore covers that
        // much of the origin and leaves the same height of white beneath it.
        if(originBitmap != null && !qrCodeBitmap.isRecycled) {
            val bitmap = Bitmap.createBitmap(
                originBitmap.width,
                originBitmap.height + qrCodeBitmap.height,
                Bitmap.Config.ARGB_8888,
            )
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.parseColor("#ffffffff"))
            //向整个bitmap上画第一张bitmap
            canvas.drawBitmap(
                originBitmap, null,
                Rect(0, 0, originBitmap.width, originBitmap.height), null
            )
            //向整个Bitmap上画第二张Bitmap
            canvas.drawBitmap(
                qrCodeBitmap,
                (originBitmap.width - qrCodeBitmap.width).toFloat() / 2,
                (originBitmap.height.toFloat() - ViewUtil.dpToPixels(context,20f)) ,
                null,
            )
            // Both inputs are recycled on success; a null origin or a recycled QR returns null
            // with nothing recycled.
            originBitmap.recycle()
            qrCodeBitmap.recycle()
            return bitmap
        }else{
            return null
        }
    }

    /**
     * 在背景图右下角绘制标语图
     * */
    fun mergeSloganBitmap(context: Context, sloganBmp: Bitmap, backBitMap: Bitmap?): Bitmap? {
        // Draws onto backBitMap itself and returns that same instance. sloganBmp is neither copied
        // nor recycled.
        if (backBitMap == null || backBitMap.isRecycled) {
            return null;
        }
        // Canvas(Bitmap) needs a mutable bitmap, so passing an immutable backBitMap throws here.
        val canvas = Canvas(backBitMap)
        val paint = Paint()
        paint.color = Color.parseColor("#333333")
        val width = sloganBmp.width
        val height = sloganBmp.height
        // The slogan's bottom-right corner sits 10 px inside the background's. Example: a 1000 ×
        // 1400 background and a 300 × 80 slogan put it at (690, 1310).
        canvas.drawBitmap(
            sloganBmp,
            backBitMap.width.toFloat() - width.toFloat() - 10f,
            backBitMap.height.toFloat()
                    - height.toFloat() - 10f,
            paint
        );
        return backBitMap;
    }

    /**
     * 设置水印和背景图合并
     * */
    fun mergeWaveMarkBitmap(fontBitMap: Bitmap?, backBitMap: Bitmap?): Bitmap? {
        // Stretches fontBitMap to cover backBitMap entirely and draws it over the background in
        // place. It returns the same background instance.
        if (fontBitMap == null || fontBitMap.isRecycled || backBitMap == null || backBitMap.isRecycled) {
            return null;
        } else {
            // When sizes already match, Android returns fontBitMap itself here, so the recycle
            // below would then release the caller's fontBitMap.
            val compressImage =  Bitmap.createScaledBitmap(fontBitMap, backBitMap.width, backBitMap.height, false);
            val canvas = Canvas(backBitMap)
            canvas.drawBitmap(
                compressImage,
                Rect(0, 0, backBitMap.width, backBitMap.height),
                Rect(0, 0, backBitMap.width, backBitMap.height),
                null
            )
            // Only the scaled copy is released; backBitMap is returned still in use.
            compressImage.recycle();
            return backBitMap
        }
    }

    fun resizeBitmap(
        srcBitmap: Bitmap,
        targetWidth: Int
    ): Bitmap {

        // Height follows the width ratio and is truncated later. Example: 3000 × 2000 to
        // targetWidth 1000 gives scale 0.3333 and height 666.67, which becomes 666. srcBitmap is
        // never recycled.
        val scaleWidth =
            targetWidth.toFloat() / srcBitmap.width.toFloat()
        val _addbitmapheight = (srcBitmap.height * scaleWidth)

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(
                4, null, null,
                "magic - "
                        + "scale=" + scaleWidth
                        + ",originW:" + srcBitmap.width
                        + ",originH:" + srcBitmap.height
                        + ",targetW:" + targetWidth
                        + ",targetHeith:" + _addbitmapheight
            )
        }
        // 创建bitmap的副本并进行缩放
        val result =
            Bitmap.createScaledBitmap(srcBitmap, targetWidth, _addbitmapheight.toInt(), false)
        return result
    }

    fun saveImage(bmp: Bitmap): File {
        // The file's location and name come from MagicFileHelper.createMergeFile using the current
        // document GUID and this timestamp.
        val currentTimeMillis = System.currentTimeMillis()
        val createPhotoFile =
            MagicFileHelper.createMergeFile(
                PreviewInfo.documentGuid,
                currentTimeMillis,
                ImageFormat2.JPEG.getExtension()
            )
        // use closes the stream even if compress throws. Quality 100 is the largest JPEG quality
        // value.
        try {
            FileOutputStream(
                createPhotoFile
            ).use { fos ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            // Failures are only printed, and the File is returned anyway, so callers cannot tell
            // whether it holds a complete image.
            e.printStackTrace()
        }
        return createPhotoFile;
    }
}
