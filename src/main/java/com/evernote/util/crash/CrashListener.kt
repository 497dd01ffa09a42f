/*
 * Declares a callback that is handed a CrashDialogHandler through its single method.
 */
package com.evernote.util.crash

interface CrashListener {
    fun onCrash(handler: CrashDialogHandler)
}
