/*
 * Dagger factory that builds a LogController from the Context, a FileTreeFactory, the ReleaseType,
 * the process-to-file map and an RxJava Scheduler. Creating the factory only stores the five
 * providers; nothing is resolved until get(). Each get() then calls every provider once, in
 * constructor-argument order, and returns a new LogController, so the factory holds no instance of
 * its own.
 */
package app.injection;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

import dagger.internal.Factory;
import javax.inject.Provider;
import logger.ReleaseType;
import io.reactivex.Scheduler;

public final class StorageManagerFactory implements Factory<LogController> {
  private final Provider<Context> contextProvider;

  private final Provider<FileTreeFactory> helperProvider;

  private final Provider<ReleaseType> releaseTypeProvider;

  private final Provider<Map<AppProcess, File>> fileMapProvider;

  private final Provider<Scheduler> serviceProvider;

  /**
   * Providers are stored without null checks; a null one fails only when get() dereferences it.
   */
  public StorageManagerFactory(Provider<Context> contextProvider,
      Provider<FileTreeFactory> helperProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<Map<AppProcess, File>> fileMapProvider, Provider<Scheduler> serviceProvider) {
    this.contextProvider = contextProvider;
    this.helperProvider = helperProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.fileMapProvider = fileMapProvider;
    this.serviceProvider = serviceProvider;
  }

  public static StorageManagerFactory create(Provider<Context> contextProvider,
      Provider<FileTreeFactory> helperProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<Map<AppProcess, File>> fileMapProvider, Provider<Scheduler> serviceProvider) {
    return new StorageManagerFactory(contextProvider, helperProvider, releaseTypeProvider, fileMapProvider, serviceProvider);
  }

  public static LogController newInstance(Provider<Context> contextProvider,
      Provider<FileTreeFactory> helperProvider, Provider<ReleaseType> releaseTypeProvider,
      Provider<Map<AppProcess, File>> fileMapProvider, Provider<Scheduler> serviceProvider) {
    // Arguments are passed by position, so this order must match the parameter order of the
    // LogController constructor.
    return new LogController(contextProvider.get(), helperProvider.get(), releaseTypeProvider.get(), fileMapProvider.get(), serviceProvider.get());
  }

  @Override
  public LogController get() {
    return newInstance(contextProvider, helperProvider, releaseTypeProvider, fileMapProvider, serviceProvider);
  }
}
