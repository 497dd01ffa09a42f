/*
 * Marks the hosting process as AppProcess.XG_PUSH_VIP when this provider is created.
 */
package com.evernote.android.arch.appstart

class XGPushProcessNameProvider : ProcessNameProvider() {
    override val process = AppProcess.XG_PUSH_VIP
}
