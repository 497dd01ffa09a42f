/*
 * Keeps an offscreen ARGB_8888 bitmap with a canvas bound to it, which callers draw into, clear by
 * rectangle and copy onto another canvas. initBuffer must run before clearRect or drawInto,
 * because both use the bitmap and canvas it creates; calling it again replaces both with a fully
 * transparent buffer.
 */
package com.evernote.eninkcontrol.surface.zerolatency;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * This object wraps Bitmap and Canvas objects and provides simple
 * interface to draw into them and copy their content to another canvas.
 *
 */
public class ZeroLatencyDrawBuffer {

    // low level draw buffer.
    protected Bitmap bitmap;
    protected Canvas canvas;

    protected Paint bitmapPaint;
    protected Paint clearPaint;

    public ZeroLatencyDrawBuffer() {
        bitmapPaint = new Paint();
        // SRC replaces the target's pixels with the buffer's, transparent ones included, instead
        // of blending them.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // SRC with a transparent colour writes zero alpha, so drawing a rectangle with this paint
        // erases that area.
        clearPaint.setColor(Color.TRANSPARENT);
    }

    public void clearRect(Rect r) {
        if (r != null && !r.isEmpty()) {
            canvas.drawRect(r, clearPaint);
        } else {
            // A null or empty rect clears the whole bitmap.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
        }
    }

    public void drawInto(Canvas drawInto, Rect r) {
        if (r == null) {
            // The same rect serves as source and destination, so buffer and target share
            // coordinates.
            r = drawInto.getClipBounds();
        }
        drawInto.drawBitmap(bitmap, r, r, bitmapPaint);
    }

    public void initBuffer(int width, int height) {
        bitmap = Bitmap.createBitmap(width,
                                     height,
                                     Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
    }
}
