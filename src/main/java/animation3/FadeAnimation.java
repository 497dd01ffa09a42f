/*
 * Contract for fading one view in or out, reporting completion through an animator listener.
 */
package animation3;

import android.animation.Animator;
import android.view.View;

public interface FadeAnimation {

    void fadeIn(View view, Animator.AnimatorListener onAnimationComplete);

    void fadeOut(View view, Animator.AnimatorListener onAnimationComplete);
}
