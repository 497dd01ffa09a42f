/*
 * Plays the shutter sound on a new background thread, so the caller never waits, then releases the
 * MediaActionSound one second later.
 */
package com.evernote.android.multishotcamera.util

import android.media.MediaActionSound
import android.os.SystemClock
import com.evernote.android.camera.CameraUtils

object PlaySoundUtils {

    /**
     * 播放声音
     */
    fun playCaptureSound() {
        val thread: Thread = object : Thread() {
            override fun run() {
                val mediaSound = MediaActionSound()
                CameraUtils.playShutterSound(mediaSound)
                SystemClock.sleep(1000)
                mediaSound.release()
            }
        }
        thread.start()
    }
}
