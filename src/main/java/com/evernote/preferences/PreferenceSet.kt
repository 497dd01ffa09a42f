/*
 * Contract for app preference keys, with a nested set of test flags.
 */
package com.evernote.preferences

import com.evernote.PrefKeys

interface PreferenceSet {

    val hasNewWorkspaces: PrefKeys.BooleanPref

    val shouldShowWorkspacesTooltip: PrefKeys.BooleanPref

    val searchContextBytesInfo: PrefKeys.StringPref?

    val test: CollectPreferenceSet
}
