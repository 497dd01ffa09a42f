package security;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import threading.MainThreadFinder;
import threading.MainThreadFinderProvider;

/**
 * Gives the default main-thread finder.
 */
public final class SecurityConfigSourceFactory implements Factory<MainThreadFinder> {
  private static final SecurityConfigSourceFactory INSTANCE = new SecurityConfigSourceFactory();

  @Override
  public MainThreadFinder get() {
    return provideMainThreadFinder();
  }

  public static SecurityConfigSourceFactory create() {
    return INSTANCE;
  }

  public static MainThreadFinder provideMainThreadFinder() {
    return Preconditions.checkNotNull(MainThreadFinderProvider.getMainThreadFinder(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
