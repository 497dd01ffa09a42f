/*
 * When the main process upgrades from an old enough build, clears the recent-images scan request
 * for active users and makes sure their job run count is at least one.
 */
package com.evernote.android.collect

import android.content.Context
import app.collect.CollectHost
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.appstart.VersionCodeProvider

class CollectUpgradeReceiver : ProcessStartedReceiver() {
    override fun onUpgrade(context: Context, process: AppProcess, versionCodeProvider: VersionCodeProvider) {
        when (process) {
            AppProcess.MAIN -> {
                // only versions up to build no. 1081130 need the reset
                val shouldReset = versionCodeProvider.savedVersionCode <= 1081130
                if (!shouldReset) {
                    return
                }

                runOnMainThread {
                    val collectManager = CollectManager.create(context)
                    resetUpgradeFlag(collectManager.appAdapter, collectManager.storage)
                }
            }
            else -> {
                // ignore
            }
        }
    }

    /**
     * Raising jobRunCount from zero keeps the first-run control-group check in CollectImagesJob
     * from firing for these users.
     */
    fun resetUpgradeFlag(adapter: CollectHost, storage: CollectPreferences) {
        if (!adapter.isActive) {
            return
        }

        storage.isRecentImagesScanRequired = false
        if (storage.jobRunCount == 0) {
            storage.incrementJobRunCount()
        }
    }
}
