package com.evernote.android.multishotcamera.magic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.android.pagecam.PageCamQuad;

/**
 * The overlay of the auto-capture mode: outlines the page that the frame analysis found, given as a
 * quad in this view's coordinates. The quad's corners are copied, so the caller may recycle it.
 */
public class AutoCaptureFrame extends View {

    private static final int FILL_COLOR = Color.argb(0x40, 0x2D, 0xBE, 0x60);
    private static final int STROKE_COLOR = Color.rgb(0x2D, 0xBE, 0x60);

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    /** Corners in the order top left, top right, bottom right, bottom left; x then y. */
    private final float[] mCorners = new float[8];
    private boolean mHasQuad;

    /** The time of the frame that the next quad was found in. */
    private long mNewQuadTime;
    private long mQuadTime;

    public AutoCaptureFrame(Context context) {
        this(context, null);
    }

    public AutoCaptureFrame(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoCaptureFrame(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(FILL_COLOR);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setColor(STROKE_COLOR);
        mStrokePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public long getNewQuadTime() {
        return mNewQuadTime;
    }

    public void setNewQuadTime(long newQuadTime) {
        mNewQuadTime = newQuadTime;
    }

    /**
     * Shows the quad, or clears the outline for null. A quad from an older frame than the one
     * shown is ignored.
     */
    public void setQuad(@Nullable PageCamQuad quad) {
        if (quad == null) {
            mHasQuad = false;
            invalidate();
            return;
        }
        if (mHasQuad && mNewQuadTime < mQuadTime) {
            return;
        }
        mQuadTime = mNewQuadTime;
        mCorners[0] = quad.getTopLeftX();
        mCorners[1] = quad.getTopLeftY();
        mCorners[2] = quad.getTopRightX();
        mCorners[3] = quad.getTopRightY();
        mCorners[4] = quad.getBottomRightX();
        mCorners[5] = quad.getBottomRightY();
        mCorners[6] = quad.getBottomLeftX();
        mCorners[7] = quad.getBottomLeftY();
        mHasQuad = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mHasQuad) {
            return;
        }
        mPath.reset();
        mPath.moveTo(mCorners[0], mCorners[1]);
        mPath.lineTo(mCorners[2], mCorners[3]);
        mPath.lineTo(mCorners[4], mCorners[5]);
        mPath.lineTo(mCorners[6], mCorners[7]);
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
    }
}
