/*
 * Makes each given view drop its animation once that animation ends. The listener used for this
 * gets empty start and repeat callbacks from AnimationCallbacks.
 */
package app.common.support

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.content.Context

/**
 * Helper to encapsulate boilerplate needed for AnimationListener.
 */
object AnimationHelper {

    /**
     * Clears the animation of each given view once that animation ends.
     */
    fun attachClearOnEnd(vararg views: View?) {
        for (view in views) {
            if (view != null) {
                try {
                    // view.animation is the animation currently set on the view. Any exception
                    // here, such as when none is set, is caught and printed, so the remaining
                    // views are still handled.
                    view.animation.setAnimationListener(ClearAnimationListener(view))
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    fun loadAnimation2(context: Context, id: Int): Animation {
        return AnimationUtils.loadAnimation(context, id)
    }

    private class ClearAnimationListener(private val view: View) : AnimationCallbacks {

        override fun onAnimationEnd(animation: Animation?) {
            view.clearAnimation()
        }
    }

    /**
     * Implementers only need to override onAnimationEnd, because the interface supplies empty
     * bodies for the start and repeat callbacks.
     */
    interface AnimationCallbacks : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {
            // no-op
        }

        override fun onAnimationRepeat(animation: Animation?) {
            // no-op
        }
    }
}
