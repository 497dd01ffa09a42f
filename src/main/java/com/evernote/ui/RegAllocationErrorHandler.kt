package com.evernote.ui

import io.reactivex.functions.Consumer
import logging2.TagLogger

/**
 * Logs a failed or timed-out registration allocation fetch; the launch goes on without it.
 */
internal class RegAllocationErrorHandler(private val activity: HomeActivity) : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LOG.warn("registration allocation fetch failed on ${activity.javaClass.simpleName}", t)
    }

    companion object {
        private val LOG = TagLogger.forClass(RegAllocationErrorHandler::class.java)
    }
}
