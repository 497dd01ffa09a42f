package com.evernote.ui

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import logging2.TagLogger

private val LOG = TagLogger.forTag("OemLaunchSteps")

/** Lets through only an OEM configuration that is ready. */
internal class OemResultFilter : Predicate<Boolean> {
    override fun test(ready: Boolean): Boolean = ready
}

/** Records the OEM configuration result in the shared launch state. */
internal class OemStateRecorder(private val state: HomeActivity.LaunchState) : Consumer<Boolean> {
    override fun accept(ready: Boolean) {
        state.oemReady = ready
    }
}

/** Records the partner status result in the shared launch state. */
internal class PartnerStateRecorder(private val state: HomeActivity.LaunchState) : Consumer<Boolean> {
    override fun accept(ready: Boolean) {
        state.adReady = ready
    }
}

/** Lets through only a partner status that is ready. */
internal class PartnerResultFilter : Predicate<Boolean> {
    override fun test(ready: Boolean): Boolean = ready
}

/** Neither source gave a result. */
internal class OemCompleteAction : Action {
    override fun run() {
        LOG.debug("jalriDexObservable(): completed without a result", null)
    }
}

/**
 * A failed or timed-out check counts as "nothing to show"; what was recorded so far is logged.
 */
internal class OemErrorHandler(private val state: HomeActivity.LaunchState) : Function<Throwable, Boolean> {
    override fun apply(t: Throwable): Boolean {
        LOG.warn("jalriDexObservable(): failed; oemReady = ${state.oemReady}, adReady = ${state.adReady}", t)
        return false
    }
}
