/*
 * Plays the camera shutter click on a new background thread. It plays only when the ringer is not
 * silent and the ring stream volume is above zero.
 */
package app.selroria

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.MediaActionSound
import android.os.SystemClock

object ShutterSoundPlayer {

    fun playAsync(application: Application) {
        val thread = ShutterSoundThread(application)
        thread.start()
    }

    private fun isAudible(application: Application): Boolean {
        // A missing audio service counts as not audible.
        val systemService = application.getSystemService(Context.AUDIO_SERVICE) ?: return false
        val audio = systemService as AudioManager
        val volume = audio.getStreamVolume(AudioManager.STREAM_RING)
        return audio.ringerMode != AudioManager.RINGER_MODE_SILENT && volume > 0
    }

    private fun playIfAudible(sound: MediaActionSound, application: Application) {
        if (isAudible(application)) {
            sound.play(MediaActionSound.SHUTTER_CLICK)
        }
    }

    private class ShutterSoundThread(private val application: Application) : Thread() {
        override fun run() {
            val sound = MediaActionSound()
            playIfAudible(sound, application)
            // play() does not block, so waiting one second before release lets the click finish;
            // each call creates and frees its own MediaActionSound.
            SystemClock.sleep(1000)
            sound.release()
        }
    }
}
