/*
 * Reports a binding result: success with a compose flag, or error.
 */
package com.evernote.android.multishotcamera.magic

interface BindingMobileCallback {

    fun onSuccess(needToCompose: Boolean)

    fun onError()
}
