package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * These callbacks run synchronously while the provider is being created, so slow work here delays
 * process startup.
 */
abstract class ProcessStartedReceiver : BroadcastReceiver() {

    // Receivers are invoked directly by ProcessNameProvider, not through broadcasts
    final override fun onReceive(context: Context?, intent: Intent?) {
        // Do nothing
    }

    open fun onInstall(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) {
        // Do nothing
    }

    open fun onUpgrade(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) {
        // Do nothing
    }

    /**
     * Called when the process starts.
     */
    open fun onProcessStarted(context: Context, process: AppProcess) {
        // Do nothing
    }

    /**
     * The block is posted to the main looper, so it runs later, even when called from the main
     * thread.
     */
    protected fun runOnMainThread(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }
}
