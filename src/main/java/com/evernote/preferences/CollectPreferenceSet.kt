/*
 * Contract for test-only boolean flags controlling Collect onboarding and release checks.
 */
package com.evernote.preferences

import com.evernote.PrefKeys

interface CollectPreferenceSet {

    val collectShortOnboardingDelayEnabled: PrefKeys.TestBooleanPref

    val collectDisableReleaseTypeCheck: PrefKeys.TestBooleanPref
}
