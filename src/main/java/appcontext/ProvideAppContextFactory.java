package appcontext;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Gives the system ActivityManager of the application's context.
 */
public final class ProvideAppContextFactory implements Factory<ActivityManager> {
  private final Provider<Application> applicationProvider;

  public ProvideAppContextFactory(Provider<Application> applicationProvider) {
    this.applicationProvider = applicationProvider;
  }

  public static ProvideAppContextFactory create(Provider<Application> applicationProvider) {
    return new ProvideAppContextFactory(applicationProvider);
  }

  public static ActivityManager provideActivityManager(Application application) {
    return Preconditions.checkNotNull((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ActivityManager get() {
    return provideActivityManager(applicationProvider.get());
  }
}
