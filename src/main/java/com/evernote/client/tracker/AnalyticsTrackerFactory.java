/*
 * Dagger factory that builds AnalyticsTracker instances from a Random provider and a Clock
 * provider.
 */
package com.evernote.client.tracker;

import app.core.Clock;

import java.util.Random;

public final class AnalyticsTrackerFactory implements dagger.internal.Factory<AnalyticsTracker> {
  private final javax.inject.Provider<Random> randomProvider;

  private final javax.inject.Provider<Clock> configProvider;

  public AnalyticsTrackerFactory(javax.inject.Provider<Random> randomProvider,
      javax.inject.Provider<Clock> configProvider) {
    this.randomProvider = randomProvider;
    this.configProvider = configProvider;
  }

  public static AnalyticsTrackerFactory create(javax.inject.Provider<Random> randomProvider,
      javax.inject.Provider<Clock> configProvider) {
    return new AnalyticsTrackerFactory(randomProvider, configProvider);
  }

  public static AnalyticsTracker newInstance(javax.inject.Provider<Random> randomProvider,
      javax.inject.Provider<Clock> configProvider) {
    return new AnalyticsTracker(randomProvider.get(), configProvider.get());
  }

  /**
   * Each call constructs a new AnalyticsTracker through newInstance, pulling a value from each
   * provider at that moment, so nothing is cached here.
   */
  @Override
  public AnalyticsTracker get() {
    return newInstance(randomProvider, configProvider);
  }
}
