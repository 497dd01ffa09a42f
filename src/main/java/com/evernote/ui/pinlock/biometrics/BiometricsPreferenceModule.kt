package com.evernote.ui.pinlock.biometrics

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferences
import dagger.Module
import dagger.Provides

/**
 * Provides the biometrics preference of the pin lock: the fingerprint flag in PrefKeys.
 */
@Module
abstract class BiometricsPreferenceModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        fun providePinLockFingerprintEnabledValue(): BiometricsPreferences = PinLockFingerprintEnabledPreference()
    }
}
