/*
 * Keeps a view lifted above a Snackbar in a CoordinatorLayout. Whenever a Snackbar moves or is
 * removed, the owner view's translation is set so its bottom sits at the Snackbar's top. Large
 * jumps are animated by an ObjectAnimator on this behavior's own translationY property; small ones
 * are applied directly. The setter also gives an optional margin view a bottom margin equal to the
 * lift.
 */
package com.evernote.android.collect.gallery;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.snackbar.Snackbar;

/**
 * Modified behavior for {@link CoordinatorLayout}, the {@link #ownerView} will have the same distance to the bottom as
 * the {@link Snackbar}.
 */
class SnackbarBehavior extends CoordinatorLayout.Behavior<View> {

    static final Interpolator interpolator = new FastOutSlowInInterpolator();

    private final View ownerView;
    private final View marginView;

    private ObjectAnimator animator;

    private float lastTranslation;
    private float dependentTranslation;
    private boolean animationEnabled;

    SnackbarBehavior(@NonNull View view, @Nullable View marginView) {
        ownerView = view;
        this.marginView = marginView;

        animationEnabled = true;
    }

    private void animateToTranslation(float translation) {
        // lastTranslation holds the last requested target, so repeated callbacks with the same
        // value do nothing.
        if (lastTranslation == translation) {
            // nothing to do
            return;
        }

        if (animator != null && animator.isRunning()) {
            // prevent a jumping translation, cancel previous one first
            animator.cancel();
        }

        float startTranslation = getTranslationY();

        // change by one third? then animate
        if (Math.abs(startTranslation - translation) > 0.333f * ownerView.getHeight()) {
            if (animator == null) {
                // The animator is built once against this behavior's translationY getter and
                // setter, which @Keep preserves, and is then reused with new values.
                animator = ObjectAnimator.ofFloat(this, "translationY", startTranslation, translation);
                animator.setInterpolator(interpolator);
                animator.setDuration(250);
            }

            animator.setFloatValues(startTranslation, translation);
            animator.start();
        }
        else {
            setTranslationY(translation);
        }

        lastTranslation = translation;
    }

    private void applyDependentTranslation(Snackbar.SnackbarLayout snackbarLayout, float targetTranslation) {
        // The lift is the Snackbar's offset minus its height and is never positive. Example: a 144
        // px Snackbar at offset 0 gives -144; at offset 144, fully off screen, it gives 0.
        float translation = Math.min(0, targetTranslation - snackbarLayout.getHeight());

        dependentTranslation = translation;

        if (animationEnabled) {
            animateToTranslation(translation);
        }
    }

    /**
     * Getter for the {@link View#getTranslationY()} property.
     *
     * @return the translation of the owner view
     */
    @Keep
    public float getTranslationY() {
        return ownerView.getTranslationY();
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            applyDependentTranslation((Snackbar.SnackbarLayout) dependency, dependency.getTranslationY());
        }

        // Returning false reports the child's layout as unchanged; only its translation moves.
        return false;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            // Passing the height as the offset yields 0, which returns the owner to rest.
            applyDependentTranslation((Snackbar.SnackbarLayout) dependency, dependency.getHeight());
        }
    }

    /**
     * Setter for the {@link View#setTranslationY(float)} property.
     *
     * @param translation the translation of the owner view
     */
    @Keep
    public void setTranslationY(float translation) {
        ownerView.setTranslationY(translation);
        if (marginView != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
            // The translation is negated, so -144 becomes a 144 px bottom margin and the margin
            // view's spacing matches the owner's lift.
            params.bottomMargin = (int) -translation;
            marginView.setLayoutParams(params);
        }
    }
}
