package com.evernote.android.multishotcamera.magic.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * Shows a bitmap fitted to the view's centre, rotated by a multiple of 90 degrees. A new bitmap
 * replaces the shown one with a cross-fade ({@link #animateTo}); while it runs, the old bitmap is
 * the first and the new one the second bitmap. Rotation changes can animate too.
 */
public class BitmapTransitionView extends View {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mDrawRect = new RectF();

    private Bitmap mFirstBitmap;
    private Bitmap mSecondBitmap;

    /** 0 shows only the first bitmap, 1 only the second. */
    private float mTransitionProgress;
    private float mRotation;
    private float mBitmapScale = 1f;
    private boolean mOutlineEnabled;
    private boolean mForceAnimationOnSizeChanged;

    private ValueAnimator mTransitionAnimator;
    private ValueAnimator mRotationAnimator;

    public BitmapTransitionView(Context context) {
        this(context, null);
    }

    public BitmapTransitionView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BitmapTransitionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.argb(0x33, 0, 0, 0));
        mOutlinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    @Nullable
    public Bitmap getFirstBitmap() {
        return mFirstBitmap;
    }

    /**
     * Shows the bitmap right away; a running cross-fade is cancelled.
     */
    public void setFirstBitmap(@Nullable Bitmap bitmap) {
        cancelTransition();
        mFirstBitmap = bitmap;
        mSecondBitmap = null;
        mTransitionProgress = 0f;
        mBitmapScale = 1f;
        invalidate();
    }

    /**
     * The bitmap that is fading in, or null when no cross-fade runs.
     */
    @Nullable
    public Bitmap getSecondBitmap() {
        return mSecondBitmap;
    }

    /**
     * The factor the fitted bitmap is drawn at: 1 at rest, other values while a size change is
     * animated.
     */
    public float getBitmapScale() {
        return mBitmapScale;
    }

    public void setOutlineEnabled(boolean outlineEnabled) {
        if (mOutlineEnabled != outlineEnabled) {
            mOutlineEnabled = outlineEnabled;
            invalidate();
        }
    }

    /**
     * When set, the next transition or rotation also animates the change of the bitmap's drawn size
     * (a scale animation). It is cleared once that animation has started.
     */
    public void setForceAnimationOnSizeChanged(boolean force) {
        mForceAnimationOnSizeChanged = force;
    }

    /**
     * Cross-fades from the shown bitmap to {@code bitmap} in {@code duration} ms. With
     * {@code scaleFromCurrent} (or after {@link #setForceAnimationOnSizeChanged}) the new bitmap
     * also grows or shrinks from the size the old one was drawn at.
     */
    public void animateTo(@Nullable Bitmap bitmap, long duration, boolean scaleFromCurrent) {
        cancelTransition();
        if (mFirstBitmap == null || bitmap == null || duration <= 0) {
            setFirstBitmap(bitmap);
            return;
        }
        final boolean scale = scaleFromCurrent || mForceAnimationOnSizeChanged;
        mForceAnimationOnSizeChanged = false;
        final float startScale = scale ? sizeRatio(mFirstBitmap, bitmap) : 1f;
        mSecondBitmap = bitmap;
        mTransitionProgress = 0f;
        mTransitionAnimator = ValueAnimator.ofFloat(0f, 1f);
        mTransitionAnimator.setDuration(duration);
        mTransitionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mTransitionProgress = (float) animation.getAnimatedValue();
                mBitmapScale = startScale + (1f - startScale) * mTransitionProgress;
                invalidate();
            }
        });
        mTransitionAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCancelled) {
                    finishTransition();
                }
            }
        });
        mTransitionAnimator.start();
    }

    /**
     * Turns the bitmap to {@code degrees} (clockwise), animated or at once.
     */
    public void rotate(int degrees, boolean animate) {
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
            mRotationAnimator = null;
        }
        float target = degrees;
        if (!animate || !isLaidOut()) {
            mRotation = target;
            invalidate();
            return;
        }
        float start = mRotation;
        // Turn the short way round, e.g. from 270 to 0 by +90.
        while (target - start > 180f) {
            target -= 360f;
        }
        while (start - target > 180f) {
            target += 360f;
        }
        mForceAnimationOnSizeChanged = false;
        mRotationAnimator = ValueAnimator.ofFloat(start, target);
        mRotationAnimator.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRotationAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTransitionAnimator != null) {
            mTransitionAnimator.end();
        }
        if (mRotationAnimator != null) {
            mRotationAnimator.end();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        canvas.rotate(mRotation, cx, cy);
        if (mSecondBitmap == null) {
            drawBitmap(canvas, mFirstBitmap, 255);
        } else {
            drawBitmap(canvas, mFirstBitmap, Math.round(255 * (1f - mTransitionProgress)));
            drawBitmap(canvas, mSecondBitmap, Math.round(255 * mTransitionProgress));
        }
        canvas.restore();
    }

    private void drawBitmap(Canvas canvas, @Nullable Bitmap bitmap, int alpha) {
        if (bitmap == null || bitmap.isRecycled() || alpha <= 0) {
            return;
        }
        fitRect(bitmap, mDrawRect);
        mBitmapPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, null, mDrawRect, mBitmapPaint);
        if (mOutlineEnabled) {
            mOutlinePaint.setAlpha(Math.round(0x33 * alpha / 255f));
            canvas.drawRect(mDrawRect, mOutlinePaint);
        }
    }

    /**
     * The centred rectangle the bitmap fills at the current rotation and bitmap scale, in the
     * rotated canvas' coordinates.
     */
    private void fitRect(Bitmap bitmap, RectF out) {
        boolean sideways = Math.round(mRotation / 90f) % 2 != 0;
        float viewWidth = sideways ? getHeight() : getWidth();
        float viewHeight = sideways ? getWidth() : getHeight();
        float scale = Math.min(viewWidth / bitmap.getWidth(), viewHeight / bitmap.getHeight()) * mBitmapScale;
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left = (getWidth() - width) / 2f;
        float top = (getHeight() - height) / 2f;
        out.set(left, top, left + width, top + height);
    }

    /**
     * How large {@code from} is drawn compared with {@code to}, both fitted to this view.
     */
    private float sizeRatio(Bitmap from, Bitmap to) {
        if (getWidth() == 0 || getHeight() == 0) {
            return 1f;
        }
        boolean sideways = Math.round(mRotation / 90f) % 2 != 0;
        float viewWidth = sideways ? getHeight() : getWidth();
        float viewHeight = sideways ? getWidth() : getHeight();
        float fromScale = Math.min(viewWidth / from.getWidth(), viewHeight / from.getHeight());
        float toScale = Math.min(viewWidth / to.getWidth(), viewHeight / to.getHeight());
        float fromArea = from.getWidth() * fromScale;
        float toArea = to.getWidth() * toScale;
        return toArea == 0f ? 1f : fromArea / toArea;
    }

    private void cancelTransition() {
        if (mTransitionAnimator != null) {
            ValueAnimator animator = mTransitionAnimator;
            mTransitionAnimator = null;
            animator.cancel();
            if (mSecondBitmap != null) {
                finishTransition();
            }
        }
    }

    private void finishTransition() {
        mFirstBitmap = mSecondBitmap != null ? mSecondBitmap : mFirstBitmap;
        mSecondBitmap = null;
        mTransitionProgress = 0f;
        mBitmapScale = 1f;
        mTransitionAnimator = null;
        invalidate();
    }
}
