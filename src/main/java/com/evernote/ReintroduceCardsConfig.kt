/*
 * Exposes the reintroduce-cards timestamp preference as a static getter for Java callers.
 */
package com.evernote

abstract class ReintroduceCardsConfig {

    companion object {
        @JvmStatic
        val reintroduceCardsDuration: PrefKeys.TimestampPref
            get() = PrefKeys.reintroduceCardsDuration
    }
}
