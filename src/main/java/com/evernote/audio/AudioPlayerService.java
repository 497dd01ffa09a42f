/*
 * Bound service that owns the MediaPlayer and pushes its state to listeners. play() releases any
 * old player, takes audio focus, optionally adds the notification listener, then prepares a new
 * player on a worker thread and hands it to the main thread to start. Controller calls,
 * notification actions through onStartCommand and focus changes act on the player and then
 * schedule a state message. The handler reads the state, notifies listeners, drops those that
 * return false, and repeats every second while playing. stopPlayback releases the player, abandons
 * focus and stops the service.
 */
package com.evernote.audio;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import androidx.annotation.Nullable;

import com.evernote.util.Log2;
import com.evernote.util.SystemServices;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import logging2.TagLogger;
import predicate.LazyValue;

public class AudioPlayerService extends Service implements Handler.Callback, AudioManager.OnAudioFocusChangeListener {

    protected static final TagLogger LOG = TagLogger.forTag("AudioPlayerService");

    /**
     * Set only on the main thread once prepared; null means no track, which getState() reports as
     * EMPTY.
     */
    protected MediaPlayer player;

    // The player that play() is preparing; a later play() or a release drops it once it is ready.
    private MediaPlayer preparing;

    protected String title;

    public interface Listener {
        boolean update(AudioPlayerState state);
    }

    /**
     * Runs on the main looper, so state updates and the prepared-player handoff happen on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    /**
     * Guarded by its own lock; a listener is removed as soon as its update returns false.
     */
    private final Set<Listener> listeners = new HashSet<>();

    public class LocalBinder extends Binder {
        AudioPlayerService getService() {
            return AudioPlayerService.this;
        }
    }

    private final LocalBinder binder = new LocalBinder();
    protected final PlayerEventListener playerListener = new PlayerEventListener();

    /**
     * Builds the notification controller that play() adds when a notification is requested.
     */
    private final LazyValue<Listener> listenerFactory = new LazyValue<Listener>() {
        @Override protected Listener compute() {
            return new AudioNotificationController(AudioPlayerService.this);
        }
    };

    private AudioPlayerState getState() {
        if (player == null) {
            return AudioPlayerState.EMPTY;
        }
        // MediaPlayer reports milliseconds; they become whole seconds, e.g. a 65400 ms position
        // becomes 65.
        return new AudioPlayerState(title, player.isPlaying(), player.getCurrentPosition() / 1000,
                                    player.getDuration() / 1000);
    }

    private void notifyListeners(AudioPlayerState state) {
        synchronized (listeners) {
            for (Iterator<Listener> iter = listeners.iterator(); iter.hasNext(); ) {
                // Removing through the iterator lets a listener unsubscribe during the pass
                // without a concurrent modification error.
                if (!iter.next().update(state)) {
                    iter.remove();
                }
            }
        }
    }

    boolean checkPlayer(String method) {
        if (player == null) {
            LOG.warn(method + " called with a null media player");
        }
        return player != null;
    }

    /**
     * Any earlier player is released first, and one still being prepared is dropped once ready, so
     * only one plays at a time. If focus is refused, nothing plays and no notification listener is
     * added.
     */
    void play(final Uri uri, final String title, boolean showNotification) {
        releasePlayer();

        // Focus changes from here on are delivered to onAudioFocusChange().
        if (SystemServices.getAudioManager(this).requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                                                                   AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Couldn't get audio focus
            LOG.error("Failed to gain audio focus");
            return;
        }

        if (showNotification) {
            addListener(listenerFactory.get());
        }

        // mp is captured so the posted task can compare it against preparing.
        final MediaPlayer mp = preparing = new MediaPlayer();
        // setDataSource() and the blocking prepare() run off the main thread.
        new Thread() {
            @Override public void run() {
                try {
                    mp.setWakeMode(AudioPlayerService.this, PowerManager.PARTIAL_WAKE_LOCK);
                    mp.setOnInfoListener(playerListener);
                    mp.setOnCompletionListener(playerListener);
                    mp.setOnErrorListener(playerListener);
                    mp.setDataSource(AudioPlayerService.this, uri);
                    mp.prepare();
                    // Only a prepared player becomes the field, on the main thread like every
                    // other call on it.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            // This check is where a superseded player is dropped; only the newest
                            // request starts.
                            if (preparing != mp) {
                                mp.release();
                                return;
                            }
                            preparing = null;
                            player = mp;
                            player.start();
                            AudioPlayerService.this.title = title;
                            // Starts the once-a-second update loop for listeners.
                            scheduleStateUpdate();
                        }
                    });
                } catch (Exception e) {
                    LOG.error("Failed to create player for " + uri, e);
                    mp.release();
                }
            }
        }.start();
    }

    public class PlayerEventListener implements MediaPlayer.OnInfoListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {
        @Override public void onCompletion(MediaPlayer mp) {
            LOG.debug("mediaPlayer.onCompletion()");
            // Completion and errors end playback the same way, which also stops the service.
            stopPlayback();
        }

        @Override public boolean onError(MediaPlayer mp, int what, int extra) {
            LOG.debug("mediaPlayer.onError()::what" + what + ", extra=" + extra);
            stopPlayback();
            // Returning false makes MediaPlayer also call onCompletion, so stopPlayback() can run
            // twice.
            return false;
        }

        @Override public boolean onInfo(MediaPlayer mp, int what, int extra) {
            LOG.debug("mediaPlayer.onInfo()::what=" + what + ", extra=" + extra);
            return false;
        }
    }

    void addListener(Listener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    void pause() {
        if (checkPlayer("pause()")) {
            player.pause();
        }
        // The update is scheduled even without a player, so listeners still receive the current,
        // possibly empty, state.
        scheduleStateUpdate();
    }

    boolean togglePlay() {
        if (!checkPlayer("togglePlay()")) {
            return false;
        }
        // The state before toggling is returned, e.g. true when this call paused the player.
        boolean playing = player.isPlaying();
        if (playing) {
            player.pause();
        } else {
            player.start();
        }
        scheduleStateUpdate();
        return playing;
    }

    void stopPlayback() {
        releasePlayer();
        scheduleStateUpdate(); // this will notify that playback ended/shutdown.
        // After this, no further focus changes reach this service.
        SystemServices.getAudioManager(this).abandonAudioFocus(this);
        stopSelf();
    }

    void seekTo(int position) {
        if (checkPlayer("seekTo()")) {
            // The seek bar sends seconds and MediaPlayer takes milliseconds, e.g. 90 becomes
            // 90000.
            player.seekTo(position * 1000);
        }
        scheduleStateUpdate();
    }

    /**
     * The fields are cleared even when stop() or release() throws; a player still being prepared
     * is released once ready.
     */
    void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                LOG.error("Failed to stop playback", e);
            }
        }
        player = null;
        preparing = null;
    }

    void resume() {
        if (checkPlayer("resume()")) {
            player.start();
        }
        scheduleStateUpdate();
    }

    protected void scheduleStateUpdate() {
        // Message 1 is the only kind handled; bursts of it collapse because handleMessage()
        // removes pending copies first.
        handler.sendEmptyMessage(1);
    }

    @Override public boolean handleMessage(Message msg) {
        if (msg.what != 1) {
            LOG.error("Unsupported msg");
            return false;
        }
        // Removes queued duplicates so one pass notifies listeners and at most one delayed repeat
        // stays queued.
        handler.removeMessages(1);
        AudioPlayerState info = getState();
        LOG.debug("pushing state to callbacks: " + info);
        notifyListeners(info);
        // Repeats every 1000 ms only while playing; pausing or stopping ends the loop until the
        // next control call schedules again.
        if (player != null && player.isPlaying()) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
        return true;
    }

    @Override public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                LOG.debug("AUDIOFOCUS_GAIN");
                if (player != null) {
                    // Restores full volume after ducking before resuming.
                    player.setVolume(1.0f, 1.0f);
                }
                resume();
                break;
            // Permanent loss ends playback and the service; transient loss only pauses.
            case AudioManager.AUDIOFOCUS_LOSS:
                LOG.debug("AUDIOFOCUS_LOSS");
                stopPlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                LOG.debug("AUDIOFOCUS_LOSS_TRANSIENT");
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                LOG.debug("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                if (player != null) {
                    // Ducking lowers the volume to a tenth instead of pausing.
                    player.setVolume(0.1f, 0.1f);
                }
                break;
            default:
                LOG.warn("Unhandled audio focus change: " + focusChange);
        }
    }

    @Nullable @Override public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override public void onDestroy() {
        // Releases the player and abandons focus when the service is destroyed.
        stopPlayback();
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        // The superclass result is returned on every path.
        int ret = super.onStartCommand(intent, flags, startId);
        if (intent == null || intent.getAction() == null) {
            LOG.warn("onStartCommand()::Null intent received");
            return ret;
        }

        switch (intent.getAction()) {
            // These actions come from the notification's close and play/pause buttons.
            case "com.evernote.audio.STOP":
                stopPlayback();
                break;
            case "com.evernote.audio.TOGGLE_PLAY":
                togglePlay();
                break;
            default:
                LOG.warn("Unsupported action " + Log2.describeIntent(intent));
                break;
        }
        return ret;
    }
}
