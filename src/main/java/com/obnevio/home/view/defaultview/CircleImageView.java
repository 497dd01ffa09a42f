/*
 * Circular image view with a drop shadow, drawn as a tinted oval background. The constructor picks
 * one of two paths through supportsElevation. The elevation path uses a plain oval and a platform
 * elevation. The other path uses ShadowOvalShape with a software-layer shadow, padding and an
 * enlarged measured size. setBackgroundColor recolors the oval's paint instead of replacing the
 * background.
 */
package com.obnevio.home.view.defaultview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

public class CircleImageView extends AppCompatImageView {

    int shadowRadius;

    /**
     * Returns true unconditionally, so the constructor takes the elevation branch and onMeasure
     * leaves the size unchanged.
     */
    private boolean supportsElevation() {
        return true;
    }

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Sizes are dp values scaled to pixels and truncated: at density 2 the y offset is 3, the
        // x offset 0 and the shadow radius 7.
        final float density = getContext().getResources().getDisplayMetrics().density;
        final int shadowYOffset = (int) (density * 1.75f);
        final int shadowXOffset = (int) (density * 0.0f);
        shadowRadius = (int) (density * 3.5f);
        ShapeDrawable circle;
        if (supportsElevation()) {
            circle = new ShapeDrawable(new OvalShape());
            ViewCompat.setElevation(this, 4f * density);
        } else {
            OvalShape oval = new ShadowOvalShape(shadowRadius);
            circle = new ShapeDrawable(oval);
            // A software layer is used so that the paint's shadow layer is rendered.
            setLayerType(View.LAYER_TYPE_SOFTWARE, circle.getPaint());
            circle.getPaint().setShadowLayer(shadowRadius, shadowXOffset, shadowYOffset, KEY_SHADOW_COLOR);

            // draw in padding so that shadow is drawn.
            setPadding(shadowRadius, shadowRadius, shadowRadius, shadowRadius);
        }

        // Default fill color of the oval; setBackgroundColor and setBackgroundColorRes later
        // replace it on the same paint.
        circle.getPaint().setColor(-328966);
        ViewCompat.setBackground(this, circle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Adds the shadow radius on both sides of each axis, so a radius of 7 adds 14 pixels to
        // width and height.
        if (!supportsElevation()) {
            // increase the measured layout size so as to draw shadow. The padding added to the layout is
            // the largerst shadow radius effective.
            setMeasuredDimension(getMeasuredWidth() + shadowRadius * 2, getMeasuredHeight()
                    + shadowRadius * 2);
        }
    }

    /**
     * Helper to programmatically set the background's color.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Changes only the ShapeDrawable's paint color and keeps the oval; with any other
        // background the call does nothing.
        if (getBackground() instanceof ShapeDrawable) {
            ((ShapeDrawable) getBackground()).getPaint().setColor(color);
        }
    }

    /**
     * Helper to programmatically set the background's color by resource value.
     *
     * @param colorResId Resource Id of the color to be set.
     */
    public void setBackgroundColorRes(int colorResId) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorResId));
    }

    private static final int KEY_SHADOW_COLOR = 0x1E000000;

    /**
     * Draws a circle with bottom shadow.
     * <p>
     * 画出底部阴影的圆形
     */
    private class ShadowOvalShape extends OvalShape {

        private final Paint shadowPaint = new Paint();

        ShadowOvalShape(int shadowRadius) {
            // Writes the outer view's shadowRadius, which draw also reads to inset the filled
            // circle.
            CircleImageView.this.shadowRadius = shadowRadius;
            updateGradient(rect().width());
        }

        @Override
        protected void onResize(float width, float height) {
            super.onResize(width, height);
            // The gradient is centered on the shape, so it is rebuilt whenever the shape's size
            // changes.
            updateGradient(width);
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // Uses the view's size, not the shape's: with a width of 100 and shadow radius 7, the
            // shadow circle has radius 50 and the fill circle 43.
            final float viewWidth = CircleImageView.this.getWidth();
            final float viewHeight = CircleImageView.this.getHeight();
            final float centerX = viewWidth / 2f;
            final float centerY = viewHeight / 2f;
            //draw shadow
            canvas.drawCircle(centerX, centerY, centerX, shadowPaint);
            //draw oval
            canvas.drawCircle(centerX, centerY, centerX - shadowRadius, paint);
        }

        private void updateGradient(float width) {
            final float radius = width / 2f;
            RadialGradient gradient = new RadialGradient(radius, radius,
                    shadowRadius, new int[]{0x3D000000, Color.TRANSPARENT}, null,
                    Shader.TileMode.CLAMP);
            shadowPaint.setShader(gradient);
        }
    }

}
