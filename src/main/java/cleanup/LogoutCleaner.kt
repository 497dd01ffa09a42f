package cleanup

import startup.LaunchState

/**
 * Runs last in logout: app-wide state that belonged to the session that ended is reset, so the next
 * login starts without it.
 */
object LogoutCleaner {
    fun run() {
        LaunchState.relaunchedFromDeeplink = false
    }
}
