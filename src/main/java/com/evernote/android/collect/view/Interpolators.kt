package com.evernote.android.collect.view

import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

/**
 * The interpolators of the collect views' animations.
 */
object Interpolators {

    /** Material's standard curve: quick start, gentle stop. */
    @JvmStatic
    fun standard(): Interpolator = FastOutSlowInInterpolator()
}
