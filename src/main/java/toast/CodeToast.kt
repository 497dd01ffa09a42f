package toast

import share.roles.ErrorToaster

/**
 * Reads this text as a service error code and shows the toast mapped to it.
 * Returns true only when a toast was shown; text that is not a code, or a code with no message,
 * gives false so the caller handles the failure itself.
 */
fun String?.code2Toast(): Boolean {
    val code = this?.trim()?.toIntOrNull() ?: return false
    return ErrorToaster.showErrorToast(code)
}
