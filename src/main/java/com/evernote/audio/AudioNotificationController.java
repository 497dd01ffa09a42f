/*
 * Keeps the service's foreground notification in step with playback state. Two builders are
 * prepared once, sharing the close action and tap intent and differing only in a pause or play
 * button. Each update picks one by the playing flag, fills in title, time text and progress, and
 * posts it through startForeground. A state with no track removes the notification, and update
 * returns false, so the service drops this listener.
 */
package com.evernote.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;

import app.common.support.PendingIntentFlags;
import com.evernote.R;
import com.evernote.notifications.ENNotificationsBuilder;
import com.obnevio.scannable.MagicHomeActivity;

class AudioNotificationController implements AudioPlayerService.Listener {

    private final ENNotificationsBuilder playingNotification;
    private final ENNotificationsBuilder pausedNotification;
    private final Service service;

    public AudioNotificationController(Service service) {
        this.service = service;

        // The close and play/pause buttons send these actions back to the service's
        // onStartCommand.
        PendingIntent deleteIntent = createServicePendingIntent("com.evernote.audio.STOP", R.id.audio_notification_stop);
        PendingIntent actionIntent = createServicePendingIntent("com.evernote.audio.TOGGLE_PLAY", R.id.audio_notification_play);
        // Tapping the notification opens the launcher activity as a new task.
        PendingIntent tapActionIntent = PendingIntent.getActivity(service, R.id.audio_notification_activity, new Intent(service, MagicHomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER), PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT, true));

        playingNotification = buildNotification(deleteIntent, tapActionIntent);
        playingNotification.addAction(R.drawable.btn_media_pause_notif, service.getText(R.string.audio_notification_pause_action), actionIntent);

        pausedNotification = buildNotification(deleteIntent, tapActionIntent);
        pausedNotification.addAction(R.drawable.btn_media_play_notif, service.getText(R.string.audio_notification_play_action), actionIntent);
    }

    private ENNotificationsBuilder buildNotification(PendingIntent deleteIntent, PendingIntent tapActionIntent) {
        int color = service.getResources().getColor(R.color.v6_green);
        ENNotificationsBuilder builder = new ENNotificationsBuilder(service);

        builder.withAudioChannel()
                .setAutoCancel(false)
                .setLocalOnly(true)
                .setSmallIcon(R.drawable.ic_notification_normal)
                .setColor(color)
                .setShowWhen(false)
                .setContentIntent(tapActionIntent)
                .addAction(R.drawable.btn_media_stop_notif, service.getText(R.string.audio_notification_close_action), deleteIntent);
        return builder;
    }

    private Notification createNotification(AudioPlayerState info) {
        // The chosen builder is reused and mutated on each update, so title, info and progress are
        // overwritten every time.
        ENNotificationsBuilder builder = info.playing ? playingNotification : pausedNotification;
        return builder.setContentTitle(info.title)
                .setContentInfo(TimeFormat.of(info.duration).getTimeString(info.position))
                .setProgress(info.duration, info.position, false).build();
    }

    private PendingIntent createServicePendingIntent(String action, int requestCode) {
        Intent intent = new Intent(service, AudioPlayerService.class).setAction(action);
        return PendingIntent.getService(service, requestCode, intent, PendingIntentFlags.withMutability(PendingIntent.FLAG_UPDATE_CURRENT, true));
    }

    @Override public boolean update(AudioPlayerState state) {
        if (state.hasTrack) {
            service.startForeground(R.id.audio_notification, createNotification(state));
        } else {
            // Passing true also removes the notification.
            service.stopForeground(true);
        }
        return state.hasTrack;
    }
}
