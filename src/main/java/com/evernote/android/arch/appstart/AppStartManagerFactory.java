/*
 * Dagger factory that builds a VersionCodeProvider from the injected Context and the AppProcess.
 * Each get() pulls a value from both providers and constructs a new VersionCodeProvider. Nothing
 * is cached in this class, so any scoping comes from the providers passed to create.
 */
package com.evernote.android.arch.appstart;

import android.content.Context;

public final class AppStartManagerFactory implements dagger.internal.Factory<VersionCodeProvider> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AppProcess> appStartHolderProvider;

  public AppStartManagerFactory(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppProcess> appStartHolderProvider) {
    this.contextProvider = contextProvider;
    this.appStartHolderProvider = appStartHolderProvider;
  }

  @Override
  public VersionCodeProvider get() {
    return provideAppStartManager(contextProvider, appStartHolderProvider);
  }

  public static AppStartManagerFactory create(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppProcess> appStartHolderProvider) {
    return new AppStartManagerFactory(contextProvider, appStartHolderProvider);
  }

  public static VersionCodeProvider provideAppStartManager(
      javax.inject.Provider<Context> contextProvider, javax.inject.Provider<AppProcess> appStartHolderProvider) {
    // Java evaluates the arguments left to right, so the Context is obtained before the AppProcess
    // provider runs.
    return new VersionCodeProvider(contextProvider.get(), appStartHolderProvider.get());
  }
}
