/*
 * Clock backed by System.currentTimeMillis, delegating the elapsed check to the shared
 * ClockDefaults rule.
 */
package app.core

/** 系统时间接口的默认实现。*/
object SystemClock2 : Clock {
    override fun now(): Long = System.currentTimeMillis()

    override fun hasElapsed(timeMillis: Long, sinceMillis: Long): Boolean {
        return Clock.ClockDefaults.hasElapsed(this, timeMillis, sinceMillis)
    }
}
