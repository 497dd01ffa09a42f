/*
 * Fills its bounds with a repeating diagonal watermark of the given text. draw rotates the canvas
 * 30 degrees counterclockwise around the center and lays the label out in rows, shifting alternate
 * rows by one label width. The rows cover an area larger than the bounds so the rotated pattern
 * leaves no bare corners.
 */
package com.evernote.android.multishotcamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.util.UiUtil;

public class WaterMarkDrawable extends Drawable {

    private final Paint paint = new Paint();
    private final String label;
    private final Context context;

    public WaterMarkDrawable(Context context, String label) {
        this.label = label;
        this.context = context;
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses right and bottom as width and height, which assumes the bounds start at the origin.
        final int width = getBounds().right;
        final int height = getBounds().bottom;
        paint.setColor(Color.parseColor("#1A1F242D"));
        paint.setAntiAlias(true);
        paint.setTextSize(UiUtil.INSTANCE.sp2px(context, 14));
        canvas.save();
        canvas.rotate(-30, width / 2, height / 2);
        float textWidth = paint.measureText(label);
        float textHeight = UiUtil.INSTANCE.measureTextHeight(label, paint);
        // Rows extend past the top and bottom by half the difference between a height-sided
        // square's diagonal and the height. For a height of 1000, d is 1414 and rows run from -207
        // to 1207, spaced 80 pixels plus one text height apart.
        int d = (int) Math.sqrt(2 * height * height);
        int singLineHeight = (d - height) / 2;
        int row = 0;
        for (int y = -singLineHeight; y <= height + singLineHeight; y += 80 + textHeight) {
            // Columns run from -width to 2*width, stepping two label widths so that each label is
            // followed by an equal gap. Odd rows start one label width later to fill those gaps.
            for (float x = -width + row % 2 * textWidth; x < 2 * width; x += 2 * textWidth) {
                canvas.drawText(label, x, y, paint);
            }
            row++;
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
