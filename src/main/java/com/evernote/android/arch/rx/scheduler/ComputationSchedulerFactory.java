/*
 * Stateless Dagger factory for RxJava's computation scheduler, shared as one INSTANCE because it
 * keeps no fields. checkNotNull turns a null result into a NullPointerException rather than
 * handing null on.
 */
package com.evernote.android.arch.rx.scheduler;

import io.reactivex.Scheduler;

public final class ComputationSchedulerFactory implements dagger.internal.Factory<Scheduler> {
  private static final ComputationSchedulerFactory INSTANCE = new ComputationSchedulerFactory();

  @Override
  public Scheduler get() {
    return provideComputationScheduler();
  }

  public static ComputationSchedulerFactory create() {
    return INSTANCE;
  }

  public static Scheduler provideComputationScheduler() {
    return provideNonNullComputationScheduler();
  }

  public static Scheduler provideNonNullComputationScheduler() {
    return dagger.internal.Preconditions.checkNotNull(io.reactivex.schedulers.Schedulers.computation(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
