package app.keyboard

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

/**
 * Hide soft input method for this activity's current focus window
 *
 * See [InputMethodManager.hideSoftInputFromWindow] for
 * requirements regarding flags.
 *
 * @param flags Provides additional operating flags. Currently may be 0 or have the
 * [InputMethodManager.HIDE_IMPLICIT_ONLY] bit set.
 */
fun Activity.hideSoftInput(flags: Int = 0) {
    // Does nothing when no view has focus, because the window token is taken from the focused
    // view.
    val systemService = getSystemService(Context.INPUT_METHOD_SERVICE)
    val imm = systemService as InputMethodManager
    currentFocus?.apply {
        imm.hideSoftInputFromWindow(windowToken, flags)
    }
}
