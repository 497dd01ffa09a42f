/*
 * On each app process start, looks up the log manager provider component and starts its log
 * manager. Nothing starts when the provider returns no manager.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import app.component.ComponentFinder
import app.injection.LogManagerProvider

class LogSetupReceiver : ProcessStartedReceiver() {
    override fun onProcessStarted(context: Context, process: AppProcess) {
        val provider = ComponentFinder.findComponent(context, LogManagerProvider::class.java)
        provider.getLogManager()?.start()
    }
}
