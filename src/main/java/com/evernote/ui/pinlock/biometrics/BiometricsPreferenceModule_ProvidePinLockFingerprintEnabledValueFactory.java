/*
 * Dagger factory that supplies BiometricsPreferences from the static
 * providePinLockFingerprintEnabledValue method, so it needs no module instance. create always
 * returns the single shared factory held in INSTANCE. get passes through provideInstance to the
 * proxy, which throws via Preconditions.checkNotNull if the provider returns null; every call asks
 * the provider anew.
 */
package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferences;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricsPreferences> {
  private static final BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory INSTANCE = new BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory();

  @Override
  public BiometricsPreferences get() {
    return provideInstance();
  }

  public static BiometricsPreferenceModule_ProvidePinLockFingerprintEnabledValueFactory create() {
    return INSTANCE;
  }

  public static BiometricsPreferences provideInstance() {
    return proxyProvidePinLockFingerprintEnabledValue();
  }

  public static BiometricsPreferences proxyProvidePinLockFingerprintEnabledValue() {
    return Preconditions.checkNotNull(BiometricsPreferenceModule.providePinLockFingerprintEnabledValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
