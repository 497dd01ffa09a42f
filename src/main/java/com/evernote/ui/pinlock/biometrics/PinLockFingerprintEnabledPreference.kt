/*
 * Reports whether fingerprint unlock is on by reading the pinLockFingerprintEnabled preference.
 */
package com.evernote.ui.pinlock.biometrics

import com.evernote.PrefKeys
import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferences

class PinLockFingerprintEnabledPreference : BiometricsPreferences {
    override fun isPreferenceEnabled() = PrefKeys.pinLockFingerprintEnabled.value
}
