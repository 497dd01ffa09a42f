/*
 * Builds Evernote-styled notifications on NotificationCompat.Builder, starting on the "miscId"
 * channel. The constructor sets shared defaults, and the with* methods swap the channel or tap
 * target and return the builder so calls can chain.
 */
package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evernote.R
import app.common.support.PendingIntentFlags

class ENNotificationsBuilder(private val context: Context) : NotificationCompat.Builder(
    context, "miscId"
) {

    init {
        /**
         * by default the notification LED should be on
         */
        setLights(ContextCompat.getColor(context, R.color.notifications_led), 300, 1000)
        setAutoCancel(true)
        // A broadcast of a dummy action is the default tap target, so every notification has a
        // content intent even if no with* method replaces it.
        setContentIntent(
            PendingIntent.getBroadcast(
                context,
                0,
                Intent("com.evernote.common.action.DUMMY_ACTION"),
                PendingIntentFlags.withMutability(0, true)
            )
        )
        setWhen(System.currentTimeMillis())
        setSmallIcon(R.drawable.ic_evernote_elephant_white)
    }

    /**
     * Each with*Intent call replaces the content intent set before it. Request code 0 with
     * FLAG_UPDATE_CURRENT means an existing PendingIntent for an equal intent gets its extras
     * replaced.
     */
    fun withActivityIntent(activityIntent: Intent): ENNotificationsBuilder {
        setContentIntent(
            PendingIntent.getActivity(
                context, 0, activityIntent,
                PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT, true)
            )
        )
        return this
    }

    fun withBroadcastIntent(broadcastIntent: Intent): ENNotificationsBuilder {
        setContentIntent(
            PendingIntent.getBroadcast(
                context, 0, broadcastIntent,
                PendingIntentFlags.withMutability(0, true)
            )
        )
        return this
    }

    fun withAudioChannel(): ENNotificationsBuilder {
        setChannelId("audioId")
        return this
    }

    /**
     * Replaces the elephant icon from the constructor with an error icon as well as changing the
     * channel.
     */
    fun withErrorChannel(): ENNotificationsBuilder {
        setChannelId("errorId")
        setSmallIcon(R.drawable.ic_notification_status_error)
        return this
    }

    companion object
}
