package com.evernote.android.arch.rx.scheduler;

import oi.y_2;

/**
 * Stateless, so create() always returns the same shared instance.
 */
public final class IoSchedulerFactory implements th.b_2<y_2> {
  private static final IoSchedulerFactory INSTANCE = new IoSchedulerFactory();

  @Override
  public y_2 get() {
    return provideIoScheduler();
  }

  public static IoSchedulerFactory create() {
    return INSTANCE;
  }

  /**
   * Resolves the scheduler on each call instead of holding it.
   */
  public static y_2 provideIoScheduler() {
    return provideNonNullIoScheduler();
  }

  public static y_2 provideNonNullIoScheduler() {
    return th.d_2.b(Schedulers.io2(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
