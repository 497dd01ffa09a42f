/*
 * Declares a single callback for asking the host to request camera permission.
 */
package com.evernote.android.multishotcamera.ui

interface PermissionListener {

    fun requestCameraPermission()
}
