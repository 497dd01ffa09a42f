/*
 * Connects a player view to the bound audio service. play() binds the service on first use and,
 * once connected, registers the view as a listener and starts the track; later calls go straight
 * to the service. The other controls reach the service only while it is bound and log a warning
 * otherwise. release() frees the player and unbinds, so a later play() binds again.
 */
package com.evernote.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import logging2.TagLogger;

public class AudioController {

    protected static final TagLogger LOG = TagLogger.forTag("AudioController");

    private final AudioPlayerUI ui;
    private final boolean autoPlay;

    protected AudioPlayerService service;

    private Context boundContext;
    private ServiceConnection connection;

    // state before the last toggle, as returned by the service
    private boolean playing;

    public AudioController(AudioPlayerUI ui, boolean autoPlay) {
        this.ui = ui;
        this.autoPlay = autoPlay;

        // Gives the view a back-reference so its buttons and seek bar can call togglePlay(),
        // seekTo() and stop().
        ui.setController(this);
    }

    private boolean checkService(String method) {
        if (service == null) {
            LOG.warn(method + " called while service is null");
        }
        return service != null;
    }

    public void onUiResume() {
        // togglePlay() stores the state before toggling, so a toggle that paused leaves playing
        // true and this resume is skipped.
        if (checkService("onUiResume()") && !playing) {
            service.resume();
        }
    }

    public void pause() {
        if (checkService("pause()")) {
            service.pause();
        }
    }

    public void stop() {
        if (checkService("stop()")) {
            service.stopPlayback();
        }
    }

    /**
     * Frees the service's player; the owner calls it when its screen is destroyed.
     */
    public void release() {
        if (checkService("release()")) {
            service.releasePlayer();
        }
        // Unbinds only when play() did the binding; clearing the fields makes a later play() bind
        // afresh.
        if (connection != null) {
            boundContext.unbindService(connection);
            connection = null;
            boundContext = null;
            service = null;
        }
    }

    void togglePlay() {
        if (checkService("togglePlay()")) {
            playing = service.togglePlay();
        }
    }

    void seekTo(int position) {
        if (checkService("seekTo()")) {
            service.seekTo(position);
        }
    }

    public void play(Context context, final Uri uri, final String title) {
        if (service != null) {
            startPlayback(uri, title);
        } else {
            LOG.debug("Starting service");
            boundContext = context;
            // The connection is kept so release() can unbind with the same object; uri and title
            // are captured for the callback.
            context.bindService(new Intent(context, AudioPlayerService.class), connection = new ServiceConnection() {

                @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = ((AudioPlayerService.LocalBinder) binder).getService();
                    startPlayback(uri, title);
                }

                @Override public void onServiceDisconnected(ComponentName comp) {
                    service = null;
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    protected void startPlayback(Uri uri, String title) {
        LOG.debug("Playing audio source: " + uri);
        // The service keeps listeners in a set, so adding the same view on each start leaves one
        // entry.
        service.addListener(ui);
        service.play(uri, title, autoPlay);
    }
}
