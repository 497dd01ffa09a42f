package com.evernote.android.arch.rx.scheduler;

import oi.y_2;

/**
 * Stateless, so one shared instance serves every create() call.
 */
public final class ComputationSchedulerFactory implements th.b_2<y_2> {
  private static final ComputationSchedulerFactory INSTANCE = new ComputationSchedulerFactory();

  @Override
  public y_2 get() {
    return provideComputationScheduler();
  }

  public static ComputationSchedulerFactory create() {
    return INSTANCE;
  }

  /**
   * The scheduler is looked up on every call, not cached in the factory.
   */
  public static y_2 provideComputationScheduler() {
    return provideNonNullComputationScheduler();
  }

  public static y_2 provideNonNullComputationScheduler() {
    return th.d_2.b(Schedulers.mainThread(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
