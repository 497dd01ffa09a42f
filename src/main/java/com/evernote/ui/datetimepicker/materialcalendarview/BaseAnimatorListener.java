package com.evernote.ui.datetimepicker.materialcalendarview;

import android.animation.Animator;

/**
 * An animator listener that does nothing; subclasses override the callbacks they need.
 */
class BaseAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
