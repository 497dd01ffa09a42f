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
   * One shared factory instance. Every get() still goes through MessagesModule.newRandom().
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
    // A null from MessagesModule.newRandom() becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(MessagesModule.newRandom(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
