package com.evernote.note.composer.richtext.ce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a scrollbar for content that scrolls inside another view (the editor web view), from the
 * extent, offset and range that view reports.
 */
public class FakeScrollbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int extent;
    private int offset;
    private int range;

    public FakeScrollbar(Context context) {
        this(context, null);
    }

    public FakeScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x66000000);
    }

    public void setExtent(int extent) {
        if (this.extent != extent) {
            this.extent = extent;
            invalidate();
        }
    }

    public void setOffset(int offset) {
        if (this.offset != offset) {
            this.offset = offset;
            invalidate();
        }
    }

    public void setRange(int range) {
        if (this.range != range) {
            this.range = range;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing to show while all the content fits.
        if (range <= 0 || extent <= 0 || extent >= range) {
            return;
        }
        int height = getHeight();
        float thumbHeight = Math.max(getWidth() * 2f, height * (float) extent / range);
        float maxOffset = range - extent;
        float top = (height - thumbHeight) * Math.min(1f, Math.max(0f, offset / maxOffset));
        float radius = getWidth() / 2f;
        canvas.drawRoundRect(0, top, getWidth(), top + thumbHeight, radius, radius, paint);
    }
}
