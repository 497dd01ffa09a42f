package com.evernote.messages;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InterstitialTitleProvider implements Factory<String> {
  /**
   * Supplies the title from InterstitialModule.provideTitle; the message covers a null result.
   */
  public static String provideValue(InterstitialActivity module) {
    return Preconditions.checkNotNull(InterstitialModule.provideTitle(module), "Cannot return null from a non-@Nullable @Provides method");
  }
}
