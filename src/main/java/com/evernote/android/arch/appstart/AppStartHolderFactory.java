package com.evernote.android.arch.appstart;

/**
 * Factory whose get() builds a new AppProcess on every call; no instance is cached here.
 */
public final class AppStartHolderFactory implements th.b_2<AppProcess> {
  private final cj.a<LegacyProcessResolver> appStartProvider;

  public AppStartHolderFactory(cj.a<LegacyProcessResolver> appStartProvider) {
    this.appStartProvider = appStartProvider;
  }

  @Override
  public AppProcess get() {
    return provideAppStartHolder(appStartProvider);
  }

  public static AppStartHolderFactory create(cj.a<LegacyProcessResolver> appStartProvider) {
    return new AppStartHolderFactory(appStartProvider);
  }

  /**
   * Static entry point so callers can provide the value without creating a factory.
   */
  public static AppProcess provideAppStartHolder(
      cj.a<LegacyProcessResolver> appStartProvider) {
    return provideNonNullAppStartHolder(th.a.a(appStartProvider));
  }

  /**
   * Any null from ProcessResolver.resolveProcess is rejected here rather than handed to the
   * caller.
   */
  public static AppProcess provideNonNullAppStartHolder(
      sh.a<LegacyProcessResolver> appStartProvider) {
    return th.d_2.b(
        ProcessResolver.resolveProcess(appStartProvider),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
