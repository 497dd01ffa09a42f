package com.evernote.ui

import android.os.CountDownTimer
import com.obnevio.scannable.R

/**
 * Counts the ad's display time down on the skip button and unlocks the launch screen when it runs
 * out.
 */
internal class AdCountDownTimer(
    private val activity: HomeActivity,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onTick(millisUntilFinished: Long) {
        val seconds = ((millisUntilFinished + 999) / 1000).toInt()
        activity.skipButton.text = activity.getString(R.string.ad_skip_countdown, seconds)
    }

    override fun onFinish() {
        activity.unlockMainActivity()
    }
}
