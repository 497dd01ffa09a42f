package com.evernote.android.arch.appstart;

import android.content.Context;

/**
 * Builds a fresh VersionCodeProvider on every get(); neither the Context nor the AppProcess is
 * cached by this factory.
 */
public final class AppStartManagerFactory implements th.b_2<VersionCodeProvider> {
  private final cj.a<Context> contextProvider;

  private final cj.a<AppProcess> appStartHolderProvider;

  public AppStartManagerFactory(
      cj.a<Context> contextProvider, cj.a<AppProcess> appStartHolderProvider) {
    this.contextProvider = contextProvider;
    this.appStartHolderProvider = appStartHolderProvider;
  }

  @Override
  public VersionCodeProvider get() {
    return provideAppStartManager(contextProvider, appStartHolderProvider);
  }

  public static AppStartManagerFactory create(
      cj.a<Context> contextProvider, cj.a<AppProcess> appStartHolderProvider) {
    return new AppStartManagerFactory(contextProvider, appStartHolderProvider);
  }

  /**
   * Both providers are queried on each call, the context first and then the AppProcess.
   */
  public static VersionCodeProvider provideAppStartManager(
      cj.a<Context> contextProvider, cj.a<AppProcess> appStartHolderProvider) {
    return new VersionCodeProvider(contextProvider.get(), appStartHolderProvider.get());
  }
}
