/*
 * Process-wide timing state for one-click login: a 500 ms double-click guard, plus request and
 * response timestamps that this object only stores and returns.
 */
package solvavan

object SolvaVanThrottle {

    private var lastClickTime = 0L

    private var lastResponseTime = 0L

    private var lastRequestTime = 0L

    fun isDoubleClick(): Boolean {
        // The timestamp updates on both branches, so taps every 400 ms keep returning true
        // indefinitely.
        return if (System.currentTimeMillis() - lastClickTime < 500) {
            // 防止连点，为了下次再次判断是否连点
            lastClickTime = System.currentTimeMillis()
            true
        } else {
            lastClickTime = System.currentTimeMillis()
            false
        }
    }

    fun getLastResponseTime() = lastResponseTime

    fun getLastRequestTime() = lastRequestTime

    fun setLastResponseTime(time: Long) {
        lastResponseTime = time
    }

    fun setLastRequestTime(time: Long) {
        lastRequestTime = time
    }

}
