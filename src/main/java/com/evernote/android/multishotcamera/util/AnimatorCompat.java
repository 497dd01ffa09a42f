package com.evernote.android.multishotcamera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A {@link ViewPropertyAnimator} whose end action learns whether the animation was cancelled.
 */
public final class AnimatorCompat {

    private static final long VISIBILITY_DURATION = 150L;

    /**
     * Runs when the animation ends; {@code wasCancelled} is true when it was cancelled.
     */
    public interface EndAction {
        void run(boolean wasCancelled);
    }

    @NonNull
    public static AnimatorCompat from(@NonNull View view) {
        return new AnimatorCompat(view);
    }

    /**
     * Fades the view in or out, then sets the visibility. A view already in that state is left
     * alone.
     */
    public static void visibility(@Nullable final View view, final int visibility) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (visibility == View.VISIBLE) {
            if (view.getVisibility() == View.VISIBLE && view.getAlpha() == 1f) {
                return;
            }
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            from(view).alpha(1f).setDuration(VISIBILITY_DURATION);
        } else {
            if (view.getVisibility() == visibility) {
                return;
            }
            from(view).alpha(0f).setDuration(VISIBILITY_DURATION).withEndAction(new EndAction() {
                @Override
                public void run(boolean wasCancelled) {
                    if (!wasCancelled) {
                        view.setVisibility(visibility);
                        view.setAlpha(1f);
                    }
                }
            });
        }
    }

    private final ViewPropertyAnimator mAnimator;

    private AnimatorCompat(View view) {
        mAnimator = view.animate();
        mAnimator.setListener(null);
    }

    public AnimatorCompat setDuration(long duration) {
        mAnimator.setDuration(duration);
        return this;
    }

    public AnimatorCompat setInterpolator(TimeInterpolator interpolator) {
        mAnimator.setInterpolator(interpolator);
        return this;
    }

    public AnimatorCompat withLayer() {
        mAnimator.withLayer();
        return this;
    }

    public AnimatorCompat alpha(float value) {
        mAnimator.alpha(value);
        return this;
    }

    public AnimatorCompat scaleX(float value) {
        mAnimator.scaleX(value);
        return this;
    }

    public AnimatorCompat scaleY(float value) {
        mAnimator.scaleY(value);
        return this;
    }

    public AnimatorCompat translationX(float value) {
        mAnimator.translationX(value);
        return this;
    }

    public AnimatorCompat translationY(float value) {
        mAnimator.translationY(value);
        return this;
    }

    /**
     * The action runs once, after the animation ends or is cancelled. A null action does nothing.
     */
    public AnimatorCompat withEndAction(@Nullable final EndAction action) {
        if (action == null) {
            mAnimator.setListener(null);
            return this;
        }
        mAnimator.setListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator.setListener(null);
                action.run(mCancelled);
            }
        });
        return this;
    }
}
