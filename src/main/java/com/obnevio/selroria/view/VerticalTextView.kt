/*
 * Draws its text turned a quarter turn and swaps the measured width and height so that the view's
 * box fits the turned text.
 */
package com.obnevio.selroria.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet

class VerticalTextView @JvmOverloads constructor(private val mContext: Context,
                                                 private val attributes: AttributeSet? = null, private val def: Int = 0)
  : androidx.appcompat.widget.AppCompatTextView(mContext, attributes, def) {

  init {
    // onDraw draws straight through paint, so the text color and size are copied onto it here.
    paint.color = currentTextColor
    paint.textSize = textSize
  }

  // draws only the text, turned by 90 degrees, instead of the normal text layout
  override fun onDraw(canvas: Canvas?) {
    canvas?.rotate(90F)
    canvas?.drawText(text.toString(), 0F, 0F, paint)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // A text measured 200 wide and 40 tall becomes 40 wide and 200 tall.
    this.setMeasuredDimension(measuredHeight, measuredWidth)
  }
}
