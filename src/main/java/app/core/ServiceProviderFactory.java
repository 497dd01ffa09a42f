/*
 * Supplies a Clock to the dependency graph through one shared stateless instance. get,
 * provideService and createService all end at ClockProvider.getClock, whose null result makes
 * Preconditions.checkNotNull throw.
 */
package app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceProviderFactory implements Factory<Clock> {
  private static final ServiceProviderFactory INSTANCE = new ServiceProviderFactory();

  public static ServiceProviderFactory getInstance() {
    return INSTANCE;
  }

  public static Clock provideService() {
    return createService();
  }

  public static Clock createService() {
    return Preconditions.checkNotNull(ClockProvider.getClock(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Clock get() {
    return provideService();
  }
}
