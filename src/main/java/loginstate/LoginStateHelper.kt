package loginstate

import com.evernote.util.ServiceLocator

/**
 * Where the app stands in logging in: a login starts with [onLogin] and is done with
 * [onLoginFinished]. After [onLogout] the app stays logged in while another account is;
 * [resetGlobal] runs when none is left.
 */
object LoginStateHelper {

    enum class State { LOGGED_OUT, LOGGING_IN, LOGGED_IN }

    @Volatile
    @JvmStatic
    var state = State.LOGGED_OUT
        private set

    @JvmStatic
    fun onLogin(context: android.content.Context) {
        state = State.LOGGING_IN
    }

    @JvmStatic
    fun onLoginFinished() {
        state = State.LOGGED_IN
    }

    @JvmStatic
    fun onLogout() {
        state = if (ServiceLocator.accountManager().hasActiveAccount()) State.LOGGED_IN else State.LOGGED_OUT
    }

    @JvmStatic
    fun resetGlobal() {
        state = State.LOGGED_OUT
    }
}
