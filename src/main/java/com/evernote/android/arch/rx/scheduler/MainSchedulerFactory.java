package com.evernote.android.arch.rx.scheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Gives the scheduler of the main thread.
 */
public final class MainSchedulerFactory implements Factory<Scheduler> {
  private static final MainSchedulerFactory INSTANCE = new MainSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideMainScheduler();
  }

  public static MainSchedulerFactory create() {
    return INSTANCE;
  }

  public static Scheduler provideMainScheduler() {
    return Preconditions.checkNotNull(AndroidSchedulers.mainThread(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
