/*
 * Supplies Dagger with the CryptoObjectFactory that pairs BiometricPrompt.CryptoObject with
 * android.os.CancellationSignal. get() calls provideInstance, which calls proxyProvide, which asks
 * BiometricAuthenticatorFactory.createCryptoObjectFactory for the value and rejects null.
 */
package com.evernote.android.ui.pinlock.biometrics;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BiometricCryptoObjectFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal>> {
  /**
   * Every create() call gets this one instance; the class has no fields, so sharing it cannot
   * change any result.
   */
  private static final BiometricCryptoObjectFactory INSTANCE = new BiometricCryptoObjectFactory();

  @Override
  public BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> get() {
    return provideInstance();
  }

  /**
   * Returns the shared INSTANCE, never a new object.
   */
  public static BiometricCryptoObjectFactory create() {
    return INSTANCE;
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> provideInstance() {
    return proxyProvide();
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<BiometricPrompt.CryptoObject, CancellationSignal> proxyProvide() {
    // Each call asks createCryptoObjectFactory again. A null result throws
    // NullPointerException rather than being injected.
    return Preconditions.checkNotNull(BiometricAuthenticatorFactory.createCryptoObjectFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
