/*
 * Builds a BiometricsAuthenticator for Dagger from a Context, two crypto-object factories and the
 * biometrics preferences. get() forwards its four stored providers to provideInstance, which
 * resolves each one and passes the values to proxyProvide. proxyProvide calls
 * BiometricAuthenticatorFactory.createAuthenticator and throws NullPointerException on a null
 * result. Nothing is cached here, so every get() resolves all four providers and calls
 * createAuthenticator again.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.content.Context;
import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BiometricsAuthenticatorProvider implements Factory<BiometricsAuthenticator> {
  private final Provider<Context> contextProvider;

  /**
   * Factory for the platform BiometricPrompt path, paired with android.os.CancellationSignal.
   */
  private final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> biometricCryptoProvider;

  /**
   * Factory for the FingerprintManagerCompat path. It uses the androidx CancellationSignal, a
   * different class from the one above, so the two providers are not interchangeable.
   */
  private final Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> fingerprintCryptoProvider;

  private final Provider<BiometricsPreferences> settingsProvider;

  public BiometricsAuthenticatorProvider(
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> biometricCryptoProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> fingerprintCryptoProvider,
      Provider<BiometricsPreferences> settingsProvider) {
    this.contextProvider = contextProvider;
    this.biometricCryptoProvider = biometricCryptoProvider;
    this.fingerprintCryptoProvider = fingerprintCryptoProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public BiometricsAuthenticator get() {
    return provideInstance(contextProvider, biometricCryptoProvider, fingerprintCryptoProvider, settingsProvider);
  }

  /**
   * Returns a new factory on each call, holding the given providers without resolving them.
   */
  public static BiometricsAuthenticatorProvider create(
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> biometricCryptoProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> fingerprintCryptoProvider,
      Provider<BiometricsPreferences> settingsProvider) {
    return new BiometricsAuthenticatorProvider(contextProvider, biometricCryptoProvider, fingerprintCryptoProvider, settingsProvider);
  }

  public static BiometricsAuthenticator provideInstance(
      Provider<Context> contextProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> biometricCryptoProvider,
      Provider<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal>> fingerprintCryptoProvider,
      Provider<BiometricsPreferences> settingsProvider) {
    // The providers are resolved left to right: context, biometric factory, fingerprint factory,
    // then settings. If one throws, the ones after it are never resolved.
    return proxyProvide(contextProvider.get(), biometricCryptoProvider.get(), fingerprintCryptoProvider.get(), settingsProvider.get());
  }

  /**
   * Can be called directly with already resolved values, bypassing the providers. No argument is
   * null-checked here, only the returned authenticator.
   */
  public static BiometricsAuthenticator proxyProvide(Context context,
      BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> biometricCryptoProvider,
      BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, androidx.core.os.CancellationSignal> fingerprintCryptoProvider,
      BiometricsPreferences settings) {
    return Preconditions.checkNotNull(BiometricAuthenticatorFactory.createAuthenticator(context, biometricCryptoProvider, fingerprintCryptoProvider, settings), "Cannot return null from a non-@Nullable @Provides method");
  }
}
