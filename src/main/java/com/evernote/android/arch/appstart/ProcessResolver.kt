/*
 * Prefers the value set by ProcessNameProvider, falls back to the ActivityManager lookup, and
 * throws if both are null.
 */
package com.evernote.android.arch.appstart

object ProcessResolver {

    @JvmStatic
    fun resolveProcess(legacyProcessResolver: dagger.Lazy<LegacyProcessResolver>): AppProcess =
            AppProcess.current ?: legacyProcessResolver.get().currentProcess ?: throw IllegalStateException("The process cannot be null")
}
