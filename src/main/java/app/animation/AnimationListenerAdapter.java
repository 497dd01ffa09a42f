/*
 * Turns Android animation callbacks into start, finish and cancel hooks. onAnimationStart clears
 * both flags and calls onStarted, and the first onAnimationEnd after it calls onCancelled if
 * cancel() was called, or else onFinished.
 */
package app.animation;

import android.view.animation.Animation;

public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    boolean ended = false;
    boolean cancelled = false;

    public void cancel() {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animation arg0) {
        if (ended) {
            // end was already handled
            return;
        }
        if (cancelled) {
            onCancelled(arg0);
        } else {
            onFinished(arg0);
        }
        // Set after the hook, so any further end callbacks are ignored until the next start clears
        // it.
        ended = true;
    }

    @Override
    public final void onAnimationStart(Animation arg0) {
        ended = false;
        cancelled = false;
        onStarted(arg0);
    }

    public abstract void onCancelled(Animation animation);

    public abstract void onFinished(Animation animation);

    public abstract void onStarted(Animation animation);
}
