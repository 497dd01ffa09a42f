/*
 * Makes the image view square by passing one measure spec for both dimensions, taken from
 * whichever side is smaller.
 */
package com.obnevio.library.ocr.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

/**
 * 正方形
 */
@SuppressLint("AppCompatCustomView")
class SquareImageView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    ImageView(context, attributeSet, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        //保证控件的宽高一样，把宽高中，比较小的一个，赋值给另一个
        //如果宽大于了高，可以把高，赋值给宽
        //如果高大于了宽，可以把宽，赋值给高
        //如果高的测量规格为0，把宽，赋值给高
        if (View.MeasureSpec.getSize(widthMeasureSpec) > View.MeasureSpec.getSize(heightMeasureSpec) && heightMeasureSpec != 0) {
            // A width of 300 and a height of 200 measure as 200x200.
            super.onMeasure(heightMeasureSpec, heightMeasureSpec)
        } else {
            // A height larger than the width, or a height spec of 0, measures at the width. For
            // example, 200 wide by 300 high gives 200x200.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
    }

}
