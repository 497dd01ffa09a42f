/*
 * Dagger factory that supplies a LegacyProcessResolver wrapped around the injected
 * ActivityManager. Both get() and the static provide method go through
 * provideActivityManagerWrapper, which asks the provider for the manager on every call, so each
 * request builds a new resolver.
 */
package com.evernote.android.arch.appstart;

import android.app.ActivityManager;

public final class ActivityManagerWrapperFactory implements dagger.internal.Factory<LegacyProcessResolver> {
  private final javax.inject.Provider<ActivityManager> activityManagerProvider;

  public ActivityManagerWrapperFactory(javax.inject.Provider<ActivityManager> activityManagerProvider) {
    this.activityManagerProvider = activityManagerProvider;
  }

  @Override
  public LegacyProcessResolver get() {
    return provideActivityManagerWrapper(activityManagerProvider);
  }

  public static ActivityManagerWrapperFactory create(
      javax.inject.Provider<ActivityManager> activityManagerProvider) {
    return new ActivityManagerWrapperFactory(activityManagerProvider);
  }

  public static LegacyProcessResolver provideActivityManagerWrapper(
      javax.inject.Provider<ActivityManager> activityManagerProvider) {
    return new LegacyProcessResolver(activityManagerProvider.get());
  }
}
