/*
 * Spins an image in fixed steps by rotating the canvas before ImageView draws it, with a Handler
 * driving the frames. Each message-1 tick advances the angle, invalidates and schedules the next
 * tick, but only while running, attached, window-focused and visible; message 2 cancels pending
 * ticks. start, gaining window focus and becoming visible schedule ticks again, while stop,
 * detaching and hiding post the cancel message. The pivot can be absolute or a fraction of the
 * view size, and is resolved at draw time.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.obnevio.scannable.R;
import logging2.TagLogger;

public class RotatingImageView extends ImageView {
    protected static final TagLogger LOG = TagLogger.forClass(RotatingImageView.class);

    protected boolean running;
    protected boolean windowFocused;
    protected boolean attached;

    float pivotX;
    float pivotY;

    boolean pivotXIsFraction;
    boolean pivotYIsFraction;

    protected float angleStep;
    protected float angle;
    int segments;
    int frameDelay;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                // If any condition fails, the tick neither advances nor reschedules, so the chain
                // stays stopped until scheduleFrame runs again.
                if(running && windowFocused && attached && getVisibility() == View.VISIBLE) {
                    angle += angleStep;
                    // Wraps before a full turn. With 12 segments the step is 30, so the angle
                    // walks 0, 30 ... 330; the next step to 360 exceeds 330 and resets to 0.
                    if(angle > 360.0f - angleStep)
                        angle = 0.0f;
                    invalidate();

                    scheduleFrame();
                }
            } else if(msg.what == 2) {
                removeMessages(1);
            }
        }
    };

    public RotatingImageView(Context context) {
        super(context);

        // Views created in code default to 12 steps per turn, 150 ms apart, pivoting at the
        // top-left corner; a full turn then takes 1800 ms.
        this.segments = 12;
        this.frameDelay = 150;

        init();
    }

    public RotatingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotatingImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RotatingImageView, defStyle, 0);

        TypedValue typedValue;

        // X Pivot
        typedValue = a.peekValue(2);
        boolean px = typedValue != null && typedValue.type == TypedValue.TYPE_FRACTION;
        // A fraction attribute is read with base 1, so the raw fraction is kept and later scaled
        // by the view size in draw. Any other value is used as an absolute coordinate, and a
        // missing attribute gives 0.
        float pivotX = typedValue == null ? 0.0f : px ? typedValue.getFraction(1.0f, 1.0f) : typedValue.getFloat();

        // Y Pivot
        typedValue = a.peekValue(3);
        boolean py = typedValue != null && typedValue.type == TypedValue.TYPE_FRACTION;
        float pivotY = typedValue == null ? 0.0f : py ? typedValue.getFraction(1.0f, 1.0f) : typedValue.getFloat();

        int segments = a.getInt(1, 12);
        int frameDelay = a.getInt(0, 150);

        a.recycle();

        this.pivotXIsFraction = px;
        this.pivotX = pivotX;
        this.pivotYIsFraction = py;
        this.pivotY = pivotY;

        this.segments = segments;
        this.frameDelay = frameDelay;

        init();
    }

    private void init() {
        // One step per segment, so 12 segments give 30 degrees each.
        angleStep = (360.0f / (float) this.segments);

        final Drawable drawable = getDrawable();
        if (drawable != null) {
            // Filtering and anti-aliasing smooth the image when it is drawn at an angle; only the
            // drawable present at construction gets these settings.
            drawable.setFilterBitmap(true);

            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bmp = (BitmapDrawable) drawable;
                bmp.setAntiAlias(true);
            }
        }
    }

    protected void scheduleFrame() {
        // Removing a pending cancel message first keeps it from wiping out the tick posted here.
        // Removing old ticks keeps a single frame chain alive.
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, frameDelay);
    }

    public void start() {
        if(!running) {
            running = true;
            scheduleFrame();
        }
    }

    public void stop() {
        running = false;
        // Cancellation goes through the handler, so queued ticks are removed when message 2 is
        // handled; a scheduleFrame call before then drops the cancel message itself.
        handler.sendEmptyMessage(2);
    }

    @Override
    public void draw(Canvas canvas) {
        final int savedCount = canvas.save();

        // Fractional pivots are scaled by the current size: a pivot of 0.5 on a 200-pixel-wide
        // view rotates about x = 100.
        float pivotX = this.pivotXIsFraction ? this.pivotX * getWidth() : this.pivotX;
        float pivotY = this.pivotYIsFraction ? this.pivotY * getHeight() : this.pivotY;

        canvas.rotate(angle, pivotX, pivotY);

        super.draw(canvas);

        // Restoring keeps the rotation from affecting whatever the parent draws next.
        canvas.restoreToCount(savedCount);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        windowFocused = hasWindowFocus;

        // This only schedules a tick. The tick still checks running, so focus alone does not start
        // the spin.
        if(hasWindowFocus)
            scheduleFrame();
    }

    @Override
    public void setVisibility(int visibility) {
        boolean changed = (visibility != getVisibility());
        super.setVisibility(visibility);

        if(visibility == View.VISIBLE) {
            // Becoming visible restarts from 0 degrees; setting VISIBLE on a view that is already
            // visible changes nothing.
            if(changed) {
                angle = 0.0f;
                scheduleFrame();
            }
        } else {
            handler.sendEmptyMessage(2);
        }
    }
}
