/*
 * Groups static factories on a companion, callable from Java through @JvmStatic, that return the
 * message manager instance, a new Random, and an ActivityTracker2 built for the given application.
 */
package com.evernote.util

import android.app.Application
import com.evernote.messages.MessageManager
import activity.ActivityHost
import java.util.Random

abstract class MessagesModule {

    companion object Impl {

        @JvmStatic
        fun getMessageCenter(): MessageManager = MessageManager.getInstance2()

        @JvmStatic
        fun newRandom() = Random()

        @JvmStatic
        fun createHelper(application: Application): ActivityHost = ActivityTracker2(application)
    }
}
