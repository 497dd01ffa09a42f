/*
 * Holds one off-screen RGB_565 bitmap that ink is drawn into and later copied onto a view canvas.
 * resize allocates the bitmap and resets baseMatrix and its inverse. createCanvas returns a canvas
 * onto the bitmap with the inverse matrix applied, and drawTo paints the bitmap through
 * baseMatrix. drawTo, resize and recycleBitmap synchronize on the instance, so a bitmap is not
 * recycled in the middle of a draw.
 */
package com.evernote.eninkcontrol.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class PageBitmap
{
    int bitmapWidth = 0;
    int bitmapHeight = 0;
    Bitmap bitmap = null;
    Matrix inverseMatrix = new Matrix();
    Matrix baseMatrix = new Matrix();

    synchronized void drawTo(Canvas canvas, Rect offsetRect, PageLayout layout, Paint paint)
    {
        // Local copy of the current bitmap.
        Bitmap bm = bitmap;
        if (bm != null) {
            canvas.save();
            canvas.concat(baseMatrix);
            // The y offset counts up from the bottom of the view: with viewHeight 1000, top 100
            // and height 200, the bitmap is drawn at y 700.
            canvas.drawBitmap(bm, offsetRect.left, layout.viewHeight - offsetRect.top - offsetRect.height(), paint);
            canvas.restore();
        }
    }

    public Canvas createCanvas()
    {
        Canvas c;
        if (bitmap == null)
            return null;
        c = new Canvas(bitmap);
        c.setMatrix(inverseMatrix);
        return c;
    }

    public synchronized void recycleBitmap()
    {
        Bitmap b = bitmap;
        if (b != null) {
            b.recycle();
            bitmap = null;
        }
    }

    public synchronized void resize(int width, int height)
    {
        if (width <= 0 || height <= 0)
            return;
        float bitmapRatio = 1.0f;
        // The matrices are reset to identity on every call with a positive size, even when the
        // size is unchanged and no new bitmap is made.
        baseMatrix.setScale(1.0f, 1.0f);
        baseMatrix.invert(inverseMatrix);
        if (width == bitmapWidth && height == bitmapHeight && bitmap != null) {
            return;
        }
        Bitmap bmNew = bitmap;
        if (bmNew != null) {
            bitmap.recycle();
            bitmap = bmNew = null;
        }

        int w = (int)(width / bitmapRatio + 0.5f);
        int h = (int)(height / bitmapRatio + 0.5f);
        bmNew = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        bitmap = bmNew;
        if (bmNew != null) {
            bitmapWidth = width;
            bitmapHeight = height;
            bmNew.eraseColor(Color.rgb(255, 255, 192));
        }
    }

    public void reset()
    {
    }

    public boolean hasBitmap()
    {
        return bitmap != null;
    }
}
