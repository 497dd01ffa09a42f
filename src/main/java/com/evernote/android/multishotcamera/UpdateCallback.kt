/*
 * One-method callback that reports success only, with no arguments.
 */
package com.evernote.android.multishotcamera

interface UpdateCallback {
  fun onSuccess()
}
