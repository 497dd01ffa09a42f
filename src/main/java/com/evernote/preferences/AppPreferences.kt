/*
 * Holds the app's preference keys with their defaults, and exposes the test-only Collect flags
 * through test.
 */
package com.evernote.preferences

import com.evernote.PrefKeys

object AppPreferences : PreferenceSet {
    override val hasNewWorkspaces = PrefKeys.BooleanPref("HAS_NEW_WORKSPACES", false)
    override val shouldShowWorkspacesTooltip = PrefKeys.BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)
    override val searchContextBytesInfo = PrefKeys.StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    override val test get() = CollectPreferences
}
