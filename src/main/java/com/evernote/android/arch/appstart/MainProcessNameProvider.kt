/*
 * Marks the hosting process as AppProcess.MAIN when this provider is created.
 */
package com.evernote.android.arch.appstart

class MainProcessNameProvider : ProcessNameProvider() {

    override val process = AppProcess.MAIN
}
