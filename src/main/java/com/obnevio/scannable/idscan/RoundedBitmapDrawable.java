/*
 * Draws a bitmap clipped to a rounded rectangle through a clamped BitmapShader, then strokes a 1dp
 * white outline on the same rectangle. The corner radius is 45dp, both sizes converted with the
 * application context, and the intrinsic size is the bitmap's. The crop fragment uses it to show
 * the magnifier region.
 */
package com.obnevio.scannable.idscan;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.util.UiUtil;

public class RoundedBitmapDrawable extends Drawable {
    private final Paint bitmapPaint;
    private final Paint borderPaint;

    private final Bitmap bitmap;
    private RectF drawRect;
    /**
     * Radius in pixels, converted from 45dp once at construction.
     */
    private final float cornerRadius;
    private final float strokeWidth;
    public RoundedBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        cornerRadius = UiUtil.dip2px(Evernote.getAppContext(),45f);
        strokeWidth = UiUtil.dip2px(Evernote.getAppContext(),1f);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#ffffffff"));
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        // drawRect is reset from the bounds before these insets change it in place. setBounds must
        // run before draw, or drawRect is null.
        drawRect.set(getBounds());
        // Inset by the full stroke width on each side so the stroke, centred on the path, stays
        // inside the bounds: bounds 0 to 200 with a 3px stroke give 3 to 197.
        drawRect.left += strokeWidth;
        drawRect.right -= strokeWidth;
        drawRect.top += strokeWidth;
        drawRect.bottom -= strokeWidth;
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, bitmapPaint);

        // The border uses the same rectangle and radius, so it traces the bitmap's edge.
        canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, borderPaint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getOpacity() {
        // Translucent because the rounded corners leave pixels of the bounds uncovered.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter reach only the bitmap paint; the border keeps its own colour.
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // The rectangle is created here, before any draw call.
        drawRect = new RectF(left, top, right, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }
}
