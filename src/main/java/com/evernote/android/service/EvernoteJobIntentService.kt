/*
 * Gives subclasses one static way to queue work: enqueue maps the service class to its registered
 * job ID and passes the intent to JobIntentService with the application context.
 */
package com.evernote.android.service

import android.content.Intent
import android.util.Log
import androidx.core.app.JobIntentService
import com.evernote.Evernote
import app.logging.LogForest
import service.registry.ServiceIdRegistry.serviceIds

abstract class EvernoteJobIntentService : JobIntentService() {
    companion object {
        @JvmStatic
        fun enqueue(clazz: Class<out EvernoteJobIntentService>, intent: Intent) {
            // An unregistered class fails here with IllegalArgumentException before anything is
            // queued.
            val jobId = serviceIds[clazz] ?: throw IllegalArgumentException("Add $clazz to jobIds")
            try {
                JobIntentService.enqueueWork(Evernote.getAppContext(), clazz, jobId, intent)
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, e, "Couldn't enqueue job $jobId")
                }
            }
        }
    }
}
