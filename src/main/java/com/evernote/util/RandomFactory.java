package com.evernote.util;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Random;

/**
 * A {@link Factory} for generating
 * {@link Random} objects.
 *
 */
public final class RandomFactory implements Factory<Random> {
  /**
   * One shared factory instance. Every get() still goes through UtilFactory.newRandom().
   */
  private static final RandomFactory INSTANCE = new RandomFactory();

  @Override
  public Random get() {
    return provideRandom();
  }

  public static RandomFactory create() {
    return INSTANCE;
  }

  public static Random provideRandom() {
    return provideRandomStatic();
  }

  public static Random provideRandomStatic() {
    // A null from UtilFactory.newRandom() becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(UtilFactory.newRandom(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
