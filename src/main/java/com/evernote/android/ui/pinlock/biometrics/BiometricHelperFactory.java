/*
 * Supplies Dagger with a BiometricsAuthenticatorAdapter. get() passes the stored provider to
 * provideInstance, which resolves it and hands the authenticator to proxyProvide. proxyProvide
 * wraps it with BiometricAuthenticatorFactory.wrapAuthenticator and throws NullPointerException if
 * that returns null.
 */
package com.evernote.android.ui.pinlock.biometrics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import fingerprint.BiometricsAuthenticatorAdapter;

/**
 * Wraps the provided BiometricsAuthenticator in a BiometricsAuthenticatorAdapter. Each get() resolves the provider
 * and wraps again.
 */
public final class BiometricHelperFactory implements Factory<BiometricsAuthenticatorAdapter> {
  private final Provider<BiometricsAuthenticator> provider;

  public BiometricHelperFactory(Provider<BiometricsAuthenticator> provider) {
    this.provider = provider;
  }

  @Override
  public BiometricsAuthenticatorAdapter get() {
    return provideInstance(provider);
  }

  /**
   * Unlike the crypto-object factories, this returns a new factory on every call, because each
   * factory keeps its own provider.
   */
  public static BiometricHelperFactory create(Provider<BiometricsAuthenticator> provider) {
    return new BiometricHelperFactory(provider);
  }

  public static BiometricsAuthenticatorAdapter provideInstance(Provider<BiometricsAuthenticator> provider) {
    return proxyProvide(provider.get());
  }

  public static BiometricsAuthenticatorAdapter proxyProvide(BiometricsAuthenticator authenticator) {
    return Preconditions.checkNotNull(BiometricAuthenticatorFactory.wrapAuthenticator(authenticator), "Cannot return null from a non-@Nullable @Provides method");
  }
}
