package security;

import dagger.internal.Factory;
import javax.inject.Provider;
import threading.MainThreadDispatcher;
import threading.MainThreadFinder;

/**
 * Builds a new MainThreadDispatcher around the finder on each get().
 */
public final class SecurityConfigFactory implements Factory<MainThreadDispatcher> {
  private final Provider<MainThreadFinder> finderProvider;

  public SecurityConfigFactory(Provider<MainThreadFinder> finderProvider) {
    this.finderProvider = finderProvider;
  }

  @Override
  public MainThreadDispatcher get() {
    return newInstance(finderProvider.get());
  }

  public static SecurityConfigFactory create(Provider<MainThreadFinder> finderProvider) {
    return new SecurityConfigFactory(finderProvider);
  }

  public static MainThreadDispatcher newInstance(MainThreadFinder finder) {
    return new MainThreadDispatcher(finder);
  }
}
