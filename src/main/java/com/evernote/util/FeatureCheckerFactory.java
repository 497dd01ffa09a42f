/*
 * A Dagger factory that builds a new FeatureChecker on every get(). newInstance reads a context
 * and a dispatcher from their providers for the constructor, then passes a BiometricsAuthenticator
 * from the third provider to BiometricsMembersInjector for the new object. The providers are read
 * on each call, so each instance gets whatever they give at that moment.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import threading.MainThreadDispatcher;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Creates a new instance of the FeatureChecker class on each call to get() instead of returning a singleton.
 */
public final class FeatureCheckerFactory implements Factory<FeatureChecker> {

  private final Provider<Context> contextProvider;
  private final Provider<MainThreadDispatcher> helperProvider;
  private final Provider<BiometricsAuthenticator> biometricsProvider;

  public FeatureCheckerFactory(Provider<Context> contextProvider, Provider<MainThreadDispatcher> helperProvider, Provider<BiometricsAuthenticator> biometricsProvider){
    this.contextProvider = contextProvider;
    this.helperProvider = helperProvider;
    this.biometricsProvider = biometricsProvider;
  }

  /**
   * Gives the same result as calling the constructor with these three providers.
   */
  public static FeatureCheckerFactory create(Provider<Context> contextProvider, Provider<MainThreadDispatcher> helperProvider, Provider<BiometricsAuthenticator> biometricsProvider) {
    return new FeatureCheckerFactory(contextProvider, helperProvider, biometricsProvider);
  }

  public static FeatureChecker newInstance(Provider<Context> contextProvider, Provider<MainThreadDispatcher> helperProvider, Provider<BiometricsAuthenticator> biometricsProvider) {
    // Construction has to come first because the injector works on the finished object; a
    // FeatureChecker built with its constructor alone misses this injection step.
    FeatureChecker featureChecker = new FeatureChecker(contextProvider.get(), helperProvider.get());
    BiometricsMembersInjector.injectPinLockCallback(featureChecker, biometricsProvider.get());
    return featureChecker;
  }

  @Override
  public FeatureChecker get() {
    return newInstance(contextProvider, helperProvider, biometricsProvider);
  }
}
