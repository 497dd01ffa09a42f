/*
 * Cancels an Animation, returning quietly for a null argument and swallowing any exception thrown
 * by cancel, so callers need no guards.
 */
package app.account;

import android.view.animation.Animation;
import logging2.TagLogger;

public class AnimationUtils2 {
    protected static final TagLogger logger = TagLogger.forTag(AnimationUtils2.class.getSimpleName());

    public static void cancelAnimation(Animation animation) {
        if (animation == null) {
            return;
        }

        try {
            animation.cancel();
        } catch (Exception e) {
            return;
        }
    }
}
