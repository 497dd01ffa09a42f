/*
 * Snapshot of playback that the service sends to listeners, with times in whole seconds. EMPTY,
 * with hasTrack false and -1 times, stands for no player and tells listeners to hide or drop out.
 */
package com.evernote.audio;

public class AudioPlayerState {

    public static final AudioPlayerState EMPTY = new AudioPlayerState(false, null, false, -1, -1);

    public final boolean hasTrack;
    public final String title;
    public final boolean playing;
    public final int position;
    public final int duration;

    public AudioPlayerState(String title, boolean playing, int position, int duration) {
        // Public construction always has a track; only EMPTY lacks one.
        this(true, title, playing, position, duration);
    }

    private AudioPlayerState(boolean hasTrack, String title, boolean playing, int position, int duration) {
        this.hasTrack = hasTrack;
        this.title = title;
        this.playing = playing;
        this.position = position;
        this.duration = duration;
    }

    @Override public String toString() {
        return "AudioPlayerState{" + (!hasTrack ? "no track" :
                "title=" + title + ",playing=" + playing + ",position=" + position + ",duration=" + duration)
                + "}";
    }
}
