package com.evernote.client.tracker;

import app.core.Clock;

import java.util.Random;

/**
 * Every get() builds a new AnalyticsTracker, reading the Random and the Clock from their providers
 * at that moment.
 */
public final class AnalyticsTrackerFactory implements th.b_2<AnalyticsTracker> {
  private final cj.a<Random> randomProvider;

  private final cj.a<Clock> configProvider;

  public AnalyticsTrackerFactory(cj.a<Random> randomProvider,
      cj.a<Clock> configProvider) {
    this.randomProvider = randomProvider;
    this.configProvider = configProvider;
  }

  public static AnalyticsTrackerFactory create(cj.a<Random> randomProvider,
      cj.a<Clock> configProvider) {
    return new AnalyticsTrackerFactory(randomProvider, configProvider);
  }

  public static AnalyticsTracker newInstance(cj.a<Random> randomProvider,
      cj.a<Clock> configProvider) {
    return new AnalyticsTracker(randomProvider.get(), configProvider.get());
  }

  @Override
  public AnalyticsTracker get() {
    return newInstance(randomProvider, configProvider);
  }
}
