/*
 * Dagger factory that supplies BiometricsPreferences by calling
 * providePinLockFingerprintEnabledValue on the companion object given at construction. get passes
 * through provideInstance to the proxy method, where Preconditions.checkNotNull makes a null
 * result throw instead of being injected. Every get call invokes the provider again; this factory
 * caches nothing.
 */
package com.evernote.ui.pinlock.biometrics;

import com.evernote.android.ui.pinlock.biometrics.BiometricsPreferences;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory implements Factory<BiometricsPreferences> {
  /**
   * Companion instance that every get call delegates to.
   */
  private final BiometricsPreferenceModule.Companion module;

  public BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(BiometricsPreferenceModule.Companion module) {
    this.module = module;
  }

  @Override
  public BiometricsPreferences get() {
    return provideInstance(module);
  }

  public static BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory create(
      BiometricsPreferenceModule.Companion module) {
    return new BiometricsPreferenceModule_Companion_ProvidePinLockFingerprintEnabledValueFactory(module);
  }

  public static BiometricsPreferences provideInstance(BiometricsPreferenceModule.Companion module) {
    return proxyProvidePinLockFingerprintEnabledValue(module);
  }

  public static BiometricsPreferences proxyProvidePinLockFingerprintEnabledValue(
      BiometricsPreferenceModule.Companion instance) {
    return Preconditions.checkNotNull(instance.providePinLockFingerprintEnabledValue(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
