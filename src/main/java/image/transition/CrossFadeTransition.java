/*
 * Cross-fades from the drawable the callback currently shows to the new one by installing a
 * TransitionDrawable that starts animating at once.
 */
package image.transition;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

/**
 * A {@link Transition} that animates between two {@link Drawable}s.
 */
public class CrossFadeTransition implements Transition<Drawable> {

    private final int duration;
    private final boolean crossFadeEnabled;

    public CrossFadeTransition(int duration, boolean crossFadeEnabled) {
        this.duration = duration;
        this.crossFadeEnabled = crossFadeEnabled;
    }

    @Override
    public boolean transition(Drawable current, Callback adapterView) {
        // previous may be null before any image has been set, which the next line handles.
        Drawable previous = adapterView.getDrawable();
        // With nothing shown yet, fade in from a transparent drawable
        Drawable start = previous == null ? new ColorDrawable(0) : previous;
        TransitionDrawable result = new TransitionDrawable(new Drawable[]{start, current});
        // With cross-fade off, TransitionDrawable only fades the new layer in over the old one,
        // which stays fully drawn underneath.
        result.setCrossFadeEnabled(crossFadeEnabled);
        result.startTransition(duration);
        adapterView.setDrawable(result);
        // Always true: the callback now holds the TransitionDrawable, and current is shown only as
        // its second layer.
        return true;
    }
}
