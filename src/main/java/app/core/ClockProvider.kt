/*
 * Hands out the process-wide Clock, which is the SystemClock2 singleton.
 */
package app.core

abstract class ClockProvider {
    companion object {
        @JvmStatic
        fun getClock(): Clock = SystemClock2
    }
}
