/*
 * Stateless Dagger factory, shared as one INSTANCE, that returns the scheduler from
 * Schedulers.io(). checkNotNull turns a null result into a NullPointerException instead of passing
 * null on.
 */
package com.evernote.android.arch.rx.scheduler;

import io.reactivex.Scheduler;

public final class IoSchedulerFactory implements dagger.internal.Factory<Scheduler> {
  private static final IoSchedulerFactory INSTANCE = new IoSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideIoScheduler();
  }

  public static IoSchedulerFactory create() {
    return INSTANCE;
  }

  public static Scheduler provideIoScheduler() {
    return provideNonNullIoScheduler();
  }

  public static Scheduler provideNonNullIoScheduler() {
    return dagger.internal.Preconditions.checkNotNull(Schedulers.io(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
