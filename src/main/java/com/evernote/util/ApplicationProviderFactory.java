/*
 * Dagger factory that supplies an ActivityHost built from the Application. get() takes the
 * Application from the injected provider and passes it to provideInstance, which delegates
 * construction and rejects a null result.
 */
package com.evernote.util;

import android.app.Application;

import activity.ActivityHost;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Every get() asks the provider for the Application and calls MessagesModule.createHelper again.
 */
public final class ApplicationProviderFactory implements Factory<ActivityHost> {
  /**
   * Read on each get(), never cached here.
   */
  private final Provider<Application> applicationProvider;

  public ApplicationProviderFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ActivityHost get() {
    return provideFromProvider(applicationProvider);
  }

  /**
   * Static entry used by generated wiring; same as calling the constructor.
   */
  public static ApplicationProviderFactory create(Provider<Application> applicationProvider) {
    return new ApplicationProviderFactory(applicationProvider);
  }

  public static ActivityHost provideFromProvider(
      final Provider<Application> applicationProvider) {
    return provideInstance(applicationProvider.get());
  }

  public static ActivityHost provideInstance(final Application application) {
    // checkNotNull throws a NullPointerException with this message when the helper returns null,
    // so callers never get null.
    return Preconditions.checkNotNull(MessagesModule.createHelper(application), "Cannot return null from a non-@Nullable @Provides method");
  }
}
