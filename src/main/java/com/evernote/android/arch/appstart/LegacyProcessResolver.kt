/*
 * Works out which AppProcess is running by asking ActivityManager for the name of the entry whose
 * pid matches this process. It checks running app processes first and running services second,
 * then maps that name onto the enum.
 */
package com.evernote.android.arch.appstart

import android.app.ActivityManager

class LegacyProcessResolver(private val activityManager: ActivityManager) {

    private val myPid: Int
        get() = android.os.Process.myPid()

    private val currentProcessName: String?
        get() = findRunningAppProcessName() ?: findRunningServiceProcessName()

    val currentProcess: AppProcess?
        get() = currentProcessName
                ?.let { matchForkedProcess(it) }

    private fun matchForkedProcess(name: String): AppProcess? {
        // A non-blank name without a colon means the main process. Otherwise the name must end
        // with a forked suffix, so "pkg:markup" gives MARKUP. An unknown suffix or a blank name
        // gives null.
        return if (name.isNotBlank() && !name.contains(":")) {
            AppProcess.MAIN
        } else {
            AppProcess
                    .values()
                    .filter { it.forked }
                    .find { name.endsWith(it.processName) }
        }
    }

    @Suppress("DEPRECATION")
    private fun findRunningAppProcessName(): String? {
        val appProcess = activityManager
                .runningAppProcesses
                ?.find { it.pid == myPid }
        return appProcess?.processName
    }

    @Suppress("DEPRECATION")
    private fun findRunningServiceProcessName(): String? {
        return activityManager
                .getRunningServices(100)
                ?.find { it.pid == myPid }
                ?.process
    }
}
