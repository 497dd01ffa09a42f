package startup

/**
 * App-wide launch state. Set when the app is (re)started from a deep link or a scheme URL, before
 * the launch intent is sent.
 */
object LaunchState {
    @Volatile
    @JvmStatic
    var relaunchedFromDeeplink: Boolean = false
}
