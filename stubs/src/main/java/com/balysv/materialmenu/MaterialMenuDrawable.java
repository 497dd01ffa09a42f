// Stands for material-menu's com.balysv.materialmenu.MaterialMenuDrawable (not served): the toolbar's
// navigation icon, drawn as a burger, an arrow, an X or a check mark.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {
    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int strokeWidth;

        Stroke(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }
    }

    private static final int SIZE_DP = 24;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.strokeWidth * density);
    }

    public IconState getIconState() {
        return iconState;
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    /** Draws the new state at once; the transition is not animated here. */
    public void animateIconState(IconState state) {
        setIconState(state);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width();
        float h = b.height();
        float l = b.left + w * 0.2f;
        float r = b.right - w * 0.2f;
        float cy = b.top + h / 2f;
        float d = h * 0.25f;
        switch (iconState) {
            case BURGER:
                canvas.drawLine(l, cy - d, r, cy - d, paint);
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy + d, r, cy + d, paint);
                break;
            case ARROW:
                canvas.drawLine(l, cy, r, cy, paint);
                canvas.drawLine(l, cy, l + d, cy - d, paint);
                canvas.drawLine(l, cy, l + d, cy + d, paint);
                break;
            case X:
                canvas.drawLine(l, cy - d, r, cy + d, paint);
                canvas.drawLine(l, cy + d, r, cy - d, paint);
                break;
            case CHECK:
                canvas.drawLine(l, cy, l + d, cy + d, paint);
                canvas.drawLine(l + d, cy + d, r, cy - d, paint);
                break;
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (SIZE_DP * density);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) (SIZE_DP * density);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
