/*
 * Supplies Dagger with the CryptoObjectFactory that pairs FingerprintManagerCompat.CryptoObject
 * with the androidx CancellationSignal. get() goes through provideInstance to proxyProvide, which
 * asks BiometricAuthenticatorFactory.createCompatCryptoObjectFactory for the value and rejects
 * null.
 */
package com.evernote.android.ui.pinlock.biometrics;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FingerprintCryptoObjectFactory implements Factory<BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal>> {
  /**
   * One instance with no state is shared by every create() call.
   */
  private static final FingerprintCryptoObjectFactory INSTANCE = new FingerprintCryptoObjectFactory();

  @Override
  public BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> get() {
    return provideInstance();
  }

  /**
   * Returns that shared instance rather than a new factory.
   */
  public static FingerprintCryptoObjectFactory create() {
    return INSTANCE;
  }

  /**
   * Takes no arguments because the value it provides depends on no other bindings.
   */
  public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> provideInstance() {
    return proxyProvide();
  }

  public static BaseBiometricsAuthenticator.CryptoObjectFactory<FingerprintManagerCompat.CryptoObject, CancellationSignal> proxyProvide() {
    // Each call asks createCompatCryptoObjectFactory again. A null result throws
    // NullPointerException rather than being injected.
    return Preconditions.checkNotNull(BiometricAuthenticatorFactory.createCompatCryptoObjectFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
