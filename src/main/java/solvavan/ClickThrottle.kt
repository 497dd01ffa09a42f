/*
 * Flags a call arriving under 500 ms after the previous one; every call resets the timestamp, so
 * taps 400 ms apart all count as doubles.
 */
package solvavan

object ClickThrottle {
    private  var lastClickTime: Long = 0
    var pendingTime: Long = 0
    var expiryTime: Long = 0
    fun isDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        return if (now - lastClickTime < 500) {
            lastClickTime = System.currentTimeMillis()
            true
        } else {
            lastClickTime = System.currentTimeMillis()
            false
        }
    }
}
