/*
 * Listens for the service-level-changed broadcast and reads the old and new level numbers from its
 * extras. It turns each number into a ServiceLevel with findByValue and hands both to the listener
 * given at construction. A null context or intent is ignored, and so is any other action. The
 * action and extra keys are fixed in the companion object, so the sender must use the same
 * strings.
 */
package com.obnevio.library.ocr.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.service.ServiceLevelListener
import app.logging.LogForest
import account2.ServiceLevel

class ServiceLevelChangedReceiver(listener: ServiceLevelListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }

        when (intent.action) {
            SING_ACTION_SERVICE_LEVEL_CHANGED -> {
                val logForest = LogForest
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.log(Log.INFO, null, null, "ServiceLevelReceiver onReceive")
                }

                // A missing extra reads as -1.
                val oldLevelValue = intent.getIntExtra(SING_EXTRA_SERVICE_LEVEL_OLD, -1)
                val newLevelValue = intent.getIntExtra(SING_EXTRA_SERVICE_LEVEL_NEW, -1)

                val oldLevel = ServiceLevel.findByValue(oldLevelValue)
                val newLevel = ServiceLevel.findByValue(newLevelValue)

                // The old level is passed first and the new level second, as the listener declares.
                levelListener.onServiceLevelChanged(oldLevel!!, newLevel!!)
            }
        }
    }

    companion object {
        private const val SING_ACTION_SERVICE_LEVEL_CHANGED = "com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED"
        private const val SING_EXTRA_SERVICE_LEVEL_OLD = "EXTRA_SERVICE_LEVEL_OLD"
        private const val SING_EXTRA_SERVICE_LEVEL_NEW = "EXTRA_SERVICE_LEVEL_NEW"
    }

    /**
     * This is the constructor argument; onReceive calls it once for each matching broadcast.
     */
    private var levelListener: ServiceLevelListener = listener
}
