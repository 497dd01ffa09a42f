/*
 * Paints a translucent grey label repeated in staggered rows across the view, rotated about its
 * centre, and can also paint a black slogan near the bottom-right corner. Both setters store the
 * new text or flag and call postInvalidate, so the next onDraw pass redraws everything from the
 * current fields.
 */
package com.evernote.android.multishotcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

public class WaterMarkImageView extends AppCompatImageView {
    private Paint paint = new Paint();

    /**
     * Default text tiled over the view until setLabel replaces it.
     */
    private String label = "1111";

    private String content = "@示例应用";

    // 旋转角度
    private int degress = -30;

    /**
     * Text size in sp; sp2px converts it to pixels both for drawing and in measureTextHeight, so
     * measured heights match the drawn text.
     */
    private int fontSize = 14;

    private boolean isShowSlogan = false;


    public WaterMarkImageView(@NonNull Context context,
                              AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 测量字符串的高度
     */
    private int measureTextHeight(String text) {
        Paint paint = new Paint();
        paint.setTextSize(sp2px(getContext(), fontSize));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.height();
    }

    /**
     * 测量字符串的长度
     */
    private int measureTextWidth(String text) {
        Paint paint = new Paint();
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width();
    }

    /**
     * Rounds to the nearest pixel: 14sp at a scaledDensity of 3.0 gives 14 * 3.0 + 0.5 = 42.5,
     * truncated to 42.
     */
    public static int sp2px(Context context, float spVal) {
        return (int) (spVal * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 清楚画布
        canvas.drawColor(Color.TRANSPARENT);
        int screenW = getWidth();
        int screenH = getHeight();
        // 初始化画笔
        paint.setColor(Color.parseColor("#50AEAEAE"));
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(getContext(), fontSize));
        // 旋转图片
        canvas.save();
        // Rotates about the view centre; the default of -30 degrees tilts the rows
        // counter-clockwise.
        canvas.rotate(this.degress, screenW / 2, screenH / 2);
        float mX;
        // 计算文字长度
        float textWidth = paint.measureText(label);
        float textHeight = measureTextHeight(label);
        // 计算偏移量
        int offset = (int) (Math.sqrt(screenH * 2 * screenH) - screenH) / 2;
        float mY = -offset;
        int r = 0;

        // 逐行交错绘制水印
        while (mY <= (screenH + offset)) {
            // Odd rows start one text width further right, and each row steps by two widths, so
            // labels alternate like a checkerboard; rows span from -screenW to 2 * screenW so the
            // rotation leaves no bare edges.
            mX = -screenW + r++ % 2 * textWidth;
            while (mX < screenW * 2) {
                canvas.drawText(label, mX, mY, paint);
                mX += textWidth * 2;
            }
            // Row pitch is the label height plus a fixed 80 px gap.
            mY += textHeight + 80;
        }
        canvas.restore();

        // Drawn after restore, so the slogan is not rotated; its baseline sits textHeight + 20 px
        // above the bottom and its right edge 20 px from the right.
        if(isShowSlogan){
            canvas.save();
            textWidth = paint.measureText(content);
            textHeight = measureTextHeight(content);

            paint.setColor(Color.parseColor("#000000"));
            canvas.drawText(content,
                    screenW - textWidth - 20,
                    screenH - textHeight - 20,
                    paint);
            canvas.restore();
        }
    }

    public void setLabel(String text){
        this.label = text;
        postInvalidate();
    }

    public void setShowSlogan(boolean isShow){
        this.isShowSlogan = isShow;
        postInvalidate();
    }

}
