/*
 * Abstracts wall time in milliseconds, with a shared default that tests elapsed spans against
 * now().
 */
package app.core

interface Clock {
    fun now(): Long
    fun hasElapsed(timeMillis: Long, sinceMillis: Long): Boolean

    object ClockDefaults {
        fun hasElapsed(clock: Clock, timeMillis: Long, sinceMillis: Long): Boolean {
            return clock.now() >= sinceMillis + timeMillis
        }
    }
}
