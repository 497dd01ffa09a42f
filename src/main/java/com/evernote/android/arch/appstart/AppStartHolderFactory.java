/*
 * Dagger factory that resolves the current AppProcess from a LegacyProcessResolver. get() wraps
 * the resolver provider in a DoubleCheck lazy and passes it to ProcessResolver.resolveProcess. A
 * null answer makes checkNotNull throw a NullPointerException with the non-@Nullable message
 * instead of injecting null.
 */
package com.evernote.android.arch.appstart;

public final class AppStartHolderFactory implements dagger.internal.Factory<AppProcess> {
  private final javax.inject.Provider<LegacyProcessResolver> appStartProvider;

  public AppStartHolderFactory(javax.inject.Provider<LegacyProcessResolver> appStartProvider) {
    this.appStartProvider = appStartProvider;
  }

  @Override
  public AppProcess get() {
    return provideAppStartHolder(appStartProvider);
  }

  public static AppStartHolderFactory create(javax.inject.Provider<LegacyProcessResolver> appStartProvider) {
    return new AppStartHolderFactory(appStartProvider);
  }

  public static AppProcess provideAppStartHolder(
      javax.inject.Provider<LegacyProcessResolver> appStartProvider) {
    // The lazy memoizes, so the resolver is created only if resolveProcess asks for it, and at
    // most once per call here.
    return provideNonNullAppStartHolder(dagger.internal.DoubleCheck.lazy(appStartProvider));
  }

  public static AppProcess provideNonNullAppStartHolder(
      dagger.Lazy<LegacyProcessResolver> appStartProvider) {
    return dagger.internal.Preconditions.checkNotNull(
        ProcessResolver.resolveProcess(appStartProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
