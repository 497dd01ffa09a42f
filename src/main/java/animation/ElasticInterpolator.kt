package animation

import android.view.animation.Interpolator

import kotlin.math.pow
import kotlin.math.sin

/**
 * Custom elastic interpolator.
 *
 * formula:
 * f(t) = 1 + (b^(-10*t)) * 0.3sin((t-c/4)*PI/c)
 *
 * c         -> factor
 * b         -> 1.5
 */
class ElasticInterpolator(private val factor: Float) : Interpolator {
    /**
     * The output starts near 0.79 for any factor, since the sine term begins at sin(-π/4). It
     * settles toward 1 as 1.5^(-10x) decays.
     */
    override fun getInterpolation(x: Float): Float {
        return (1.0 + 0.3 * 1.5.pow(-10.0 * x) * sin((x - factor / 4) * Math.PI / factor)).toFloat()
    }
}
