/*
 * Draws its text turned 90 degrees clockwise and swaps the measured width and height, so the view
 * takes up the rotated footprint.
 */
package com.evernote.android.multishotcamera.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.widget.TextView
import com.evernote.android.multishotcamera.util.UiUtil

class RotateTextView : TextView {

  private var mWidth = 0
  private var mHeight = 0

  private val textPaint = TextPaint()

  override fun onDraw(canvas: Canvas) {
    // mHeight is the pre-swap height, which is now the view's width. Shifting right by it keeps
    // the rotated text inside the view: a 300x60 measure reports 60x300 and draws from x=60.
    canvas.translate(mHeight.toFloat(), 0f)  //平移

    canvas.rotate(90f)   //顺时针旋转90度

    // 生成 StaticLayout 对象
    textPaint.color = Color.WHITE
    textPaint.style = Paint.Style.FILL
    // The paint is reset to white at 18dp on every draw, and super.onDraw is never called, so the
    // TextView's own text color and size do not show.
    textPaint.textSize = UiUtil.dip2px(context, 18f).toFloat()
    val layout = StaticLayout(text, textPaint,
      mWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)

    layout.draw(canvas)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    mWidth = measuredWidth
    mHeight = measuredHeight

    //此操作一定要做，否则会出现控件大小只有旋转前大小的问题
    setMeasuredDimension(mHeight, mWidth)
  }

  @JvmOverloads
  constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {}
}
