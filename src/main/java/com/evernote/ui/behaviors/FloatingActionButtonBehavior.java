/*
 * Keeps a ViewGroup above a Snackbar in a CoordinatorLayout by shifting it up as far as the
 * snackbar is showing. The layout calls onDependentViewChanged on each snackbar move and
 * onDependentViewRemoved when it goes, which puts the group back at its resting position.
 */
package com.evernote.ui.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 *
 * Moves the view group up so that it stays above a showing snackbar.
 *
 */
public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior<ViewGroup> {

    public FloatingActionButtonBehavior() {

    }

    public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, ViewGroup child, View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent,
                                          ViewGroup child,
                                          View dependency) {

        // Example: a 120px snackbar halfway in, at translationY 60, gives -60 and lifts the child
        // 60px; fully shown at 0 gives -120. Clamping to 0 keeps the child from moving down while
        // the snackbar is below.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public void onDependentViewRemoved(CoordinatorLayout parent, ViewGroup child, View dependency) {
        child.setTranslationY(0);
    }
}
