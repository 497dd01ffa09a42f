/*
 * Marks the hosting process as AppProcess.GROUND when this provider is created.
 */
package com.evernote.android.arch.appstart

class GroundProcessNameProvider : ProcessNameProvider() {

    override val process = AppProcess.GROUND
}
