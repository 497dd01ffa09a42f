/*
 * Dagger factory supplying the map from each app process to a file, built by
 * LogFileLocator.createLogFiles from the Context the provider returns. Each get() call fetches the
 * Context again and reruns createLogFiles; nothing is cached here.
 */
package app.injection;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CacheFileMapFactory implements Factory<Map<AppProcess, File>> {
  private final Provider<Context> contextProvider;

  public CacheFileMapFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static CacheFileMapFactory create(Provider<Context> contextProvider) {
    return new CacheFileMapFactory(contextProvider);
  }

  public static Map<AppProcess, File> provideFileMapFromProvider(
      Provider<Context> contextProvider) {
    return provideFileMap(contextProvider.get());
  }

  public static Map<AppProcess, File> provideFileMap(Context context) {
    // A null map from createLogFiles raises a NullPointerException carrying this message instead
    // of being returned.
    return Preconditions.checkNotNull(LogFileLocator.createLogFiles(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Map<AppProcess, File> get() {
    return provideFileMapFromProvider(contextProvider);
  }
}
