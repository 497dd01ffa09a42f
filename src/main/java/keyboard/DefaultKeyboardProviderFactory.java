package keyboard;

import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Builds a DefaultKeyboardProvider for the given context on every get().
 */
public final class DefaultKeyboardProviderFactory implements Factory<DefaultKeyboardProvider> {
  private final Provider<Context> contextProvider;

  public DefaultKeyboardProviderFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static DefaultKeyboardProviderFactory create(Provider<Context> contextProvider) {
    return new DefaultKeyboardProviderFactory(contextProvider);
  }

  public static DefaultKeyboardProvider newInstance(Context context) {
    return new DefaultKeyboardProvider(context);
  }

  @Override
  public DefaultKeyboardProvider get() {
    return newInstance(contextProvider.get());
  }
}
