package com.evernote.ui.skittles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import logging2.TagLogger;

/**
 * A layout that slides out of view in one direction (up off its top edge, or down off its bottom
 * edge) and back in. At rest it shows fully (offset 0); collapsed, it is moved out by its own
 * height. The move is a translation, so the layout keeps its place in the parent.
 */
public class SlideOutLayout extends FrameLayout {

    protected static final TagLogger LOGGER = TagLogger.forClass(SlideOutLayout.class);

    /** Fully shown. */
    public static final int STATE_REST = 0;
    /** Slid out of view. */
    public static final int STATE_COLLAPSED = 1;
    /** Moving between the two. */
    public static final int STATE_SLIDING = 2;

    private static final long SLIDE_DURATION_MS = 200;

    public enum Direction {
        UP, DOWN
    }

    /**
     * Told when a slide ends, with whether the layout is now shown.
     */
    public interface SlideListener {
        void onSlide(boolean isOpen);
    }

    protected Direction direction = Direction.DOWN;
    protected SlideListener slideListener;
    protected ValueAnimator animator;
    protected boolean collapsed;
    protected int state = STATE_REST;

    public SlideOutLayout(Context context) {
        super(context);
    }

    public SlideOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideOutLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSlideOutDirection(Direction direction) {
        this.direction = direction;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    public int getState() {
        return state;
    }

    /**
     * True unless the layout has slid all the way out.
     */
    public boolean isOpen() {
        return state != STATE_COLLAPSED;
    }

    /**
     * True when no slide is running.
     */
    public boolean isSettled() {
        return state != STATE_SLIDING;
    }

    /**
     * Whether the layout is collapsed or sliding out.
     */
    public boolean isCollapsed() {
        return collapsed;
    }

    public int getRestOffset() {
        return 0;
    }

    /**
     * The offset out of view: the layout's height, upwards or downwards.
     */
    protected int getCollapsedOffset() {
        return direction == Direction.UP ? -getHeight() : getHeight();
    }

    public int getCurrentOffset() {
        return (int) getTranslationY();
    }

    /**
     * Slides the layout out (true) or back in (false), animated.
     */
    public void setCollapsed(boolean collapsed) {
        if (this.collapsed == collapsed && isSettled()) {
            return;
        }
        this.collapsed = collapsed;
        slideTo(collapsed ? getCollapsedOffset() : getRestOffset(), true);
    }

    /**
     * Brings the layout back in, animated or at once.
     */
    public void slideIn(boolean animate) {
        collapsed = false;
        slideTo(getRestOffset(), animate);
    }

    /**
     * Puts the layout at once at rest (open) or out of view, with the given state, and tells the
     * listener if notify is set.
     */
    public void setImmediateRestState(boolean open, int state, boolean notify) {
        cancelSlide();
        collapsed = !open;
        setTranslationY(open ? getRestOffset() : getCollapsedOffset());
        this.state = state;
        if (notify && slideListener != null) {
            slideListener.onSlide(open);
        }
    }

    protected void cancelSlide() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    protected void slideTo(int offset, boolean animate) {
        cancelSlide();
        if (!animate || getCurrentOffset() == offset) {
            setTranslationY(offset);
            onSlideEnd();
            return;
        }
        state = STATE_SLIDING;
        animator = ValueAnimator.ofFloat(getTranslationY(), offset);
        animator.setDuration(SLIDE_DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setTranslationY((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                onSlideEnd();
            }
        });
        animator.start();
    }

    protected void onSlideEnd() {
        state = collapsed ? STATE_COLLAPSED : STATE_REST;
        if (slideListener != null) {
            slideListener.onSlide(!collapsed);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A collapsed layout stays out of view when its height changes.
        if (collapsed && isSettled()) {
            setTranslationY(getCollapsedOffset());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSlide();
        super.onDetachedFromWindow();
    }
}
