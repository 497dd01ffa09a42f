/*
 * Supplies the Collect test flags, each keyed by its name and defaulting to false.
 */
package com.evernote.preferences

import com.evernote.PrefKeys

object CollectPreferences : CollectPreferenceSet {
    override val collectShortOnboardingDelayEnabled =
        PrefKeys.TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)

    override val collectDisableReleaseTypeCheck =
        PrefKeys.TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)
}
