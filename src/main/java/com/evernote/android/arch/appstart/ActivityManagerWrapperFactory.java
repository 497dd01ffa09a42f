package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

/**
 * Each get() builds a new LegacyProcessResolver around whatever ActivityManager the provider
 * yields at that moment.
 */
public final class ActivityManagerWrapperFactory implements th.b_2<LegacyProcessResolver> {
  private final cj.a<ActivityManager> activityManagerProvider;

  public ActivityManagerWrapperFactory(cj.a<ActivityManager> activityManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public LegacyProcessResolver get() {
    return provideActivityManagerWrapper(activityManagerProvider);
  }

  public static ActivityManagerWrapperFactory create(
      cj.a<ActivityManager> activityManagerProvider) {
    return new ActivityManagerWrapperFactory(activityManagerProvider);
  }

  /**
   * Reads the provider once per call, so two calls may wrap different ActivityManager instances if
   * the provider does.
   */
  public static LegacyProcessResolver provideActivityManagerWrapper(
      cj.a<ActivityManager> activityManagerProvider) {
    return new LegacyProcessResolver(activityManagerProvider.get());
  }
}
