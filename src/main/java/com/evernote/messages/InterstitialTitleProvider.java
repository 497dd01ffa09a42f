package com.evernote.messages;

import th.b_2;
import th.d_2;

public final class InterstitialTitleProvider implements b_2<String> {
  /**
   * Supplies the title from InterstitialModule.provideTitle; the message covers a null result.
   */
  public static String provideValue(InterstitialActivity module) {
    return d_2.b(InterstitialModule.provideTitle(module), "Cannot return null from a non-@Nullable @Provides method");
  }
}
