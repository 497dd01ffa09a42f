package platform;

import android.content.Context;

import app.platform.ProviderFactory;
import app.platform.Tracker;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives the adapter to the platform of the running API level.
 */
public final class PlatformInfoFactory implements Factory<Tracker> {
  private final Provider<Context> contextProvider;

  public PlatformInfoFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Tracker get() {
    return providePlatformInfo(contextProvider.get());
  }

  public static PlatformInfoFactory create(Provider<Context> contextProvider) {
    return new PlatformInfoFactory(contextProvider);
  }

  public static Tracker providePlatformInfo(Context context) {
    return Preconditions.checkNotNull(ProviderFactory.create(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
