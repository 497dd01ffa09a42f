/*
 * Marks the hosting process as AppProcess.WEB_SOCKET when this provider is created.
 */
package com.evernote.android.arch.appstart

class WSSocketProcessNameProvider : ProcessNameProvider() {

    override val process = AppProcess.WEB_SOCKET
}
