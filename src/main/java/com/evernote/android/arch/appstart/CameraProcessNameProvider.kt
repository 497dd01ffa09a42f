/*
 * Binds this provider's process to AppProcess.MAIN, like MainProcessNameProvider does.
 */
package com.evernote.android.arch.appstart

class CameraProcessNameProvider : ProcessNameProvider() {

    override val process = AppProcess.MAIN
}
