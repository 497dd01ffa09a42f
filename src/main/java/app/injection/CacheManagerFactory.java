/*
 * Dagger factory that builds a ProcessLogConfig from the current AppProcess and the
 * process-to-file map, each taken from its own provider. Every get() call asks both providers
 * again and returns a new ProcessLogConfig.
 */
package app.injection;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CacheManagerFactory implements Factory<ProcessLogConfig> {
  private final Provider<AppProcess> processProvider;

  private final Provider<Map<AppProcess, File>> fileMapProvider;

  public CacheManagerFactory(Provider<AppProcess> processProvider,
      Provider<Map<AppProcess, File>> fileMapProvider) {
    this.processProvider = processProvider;
    this.fileMapProvider = fileMapProvider;
  }

  public static CacheManagerFactory create(Provider<AppProcess> processProvider,
      Provider<Map<AppProcess, File>> fileMapProvider) {
    return new CacheManagerFactory(processProvider, fileMapProvider);
  }

  public static ProcessLogConfig newInstance(Provider<AppProcess> processProvider,
      Provider<Map<AppProcess, File>> fileMapProvider) {
    // The process is fetched before the file map, following Java's left-to-right argument
    // evaluation; neither value is null-checked here.
    return new ProcessLogConfig(processProvider.get(), fileMapProvider.get());
  }

  @Override
  public ProcessLogConfig get() {
    return newInstance(processProvider, fileMapProvider);
  }
}
