/*
 * Supplies a String by asking InterstitialModule.provideTitle for a value computed from the
 * current InterstitialActivity. A null result is rejected with the stated message instead of being
 * injected.
 */
package com.evernote.messages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class InterstitialTitleProvider implements Factory<String> {
  private final Provider<InterstitialActivity> activityProvider;

  public InterstitialTitleProvider(Provider<InterstitialActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  @Override
  public String get() {
    // The activity is requested from its provider on each call, so every injection gets a value
    // computed from the current activity.
    return provideValue(activityProvider.get());
  }

  public static InterstitialTitleProvider create(Provider<InterstitialActivity> activityProvider) {
    return new InterstitialTitleProvider(activityProvider);
  }

  public static String provideValue(InterstitialActivity module) {
    return Preconditions.checkNotNull(InterstitialModule.provideTitle(module), "Cannot return null from a non-@Nullable @Provides method");
  }
}
