/*
 * Fades a view in or out with its property animator over a fixed 400 ms, passing the caller's
 * listener so it hears when the fade ends.
 */
package animation3;

import android.animation.Animator;
import android.view.View;

public class DefaultFadeAnimation implements FadeAnimation {

    private long durationMillis = 400;

    public DefaultFadeAnimation() {
    }

    @Override
    public void fadeIn(View view, Animator.AnimatorListener onAnimationComplete) {
        // Fade-in first forces alpha to zero so it always runs the full range, while fade-out
        // starts from whatever alpha the view has now.
        view.setAlpha(0);
        view.animate().alpha(1).setDuration(durationMillis).setListener(onAnimationComplete);
    }

    @Override
    public void fadeOut(View view, Animator.AnimatorListener onAnimationComplete) {
        view.animate().alpha(0)
                .setDuration(durationMillis)
                .setListener(onAnimationComplete);
    }

}
