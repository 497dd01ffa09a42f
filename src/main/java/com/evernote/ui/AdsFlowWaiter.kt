package com.evernote.ui

import logging2.TagLogger

/**
 * Waits on the launch screen's ad lock until the ad flow unlocks, then routes to the next screen on
 * the UI thread. The wait is bounded, so an unlock that came before the wait started cannot hold
 * the launch screen forever.
 */
internal class AdsFlowWaiter(private val activity: HomeActivity) : Runnable {

    override fun run() {
        synchronized(HomeActivity.adLock) {
            try {
                HomeActivity.adLock.wait(MAX_WAIT_MS)
            } catch (e: InterruptedException) {
                LOG.warn("ads_flow wait interrupted", e)
            }
        }
        LOG.info("ads_flow lock released, routing", null)
        activity.runOnUiThread {
            if (!activity.isFinishing) {
                activity.routeToNextScreen()
            }
        }
    }

    companion object {
        private val LOG = TagLogger.forClass(AdsFlowWaiter::class.java)

        private const val MAX_WAIT_MS = 10_000L
    }
}
