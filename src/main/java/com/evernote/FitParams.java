package com.evernote;

import privinix.PriviNixData;

/**
 * The editor config is read through EditorConfig on every call; nothing is cached.
 */
public final class FitParams implements th.b_2<PriviNixData> {
  private static final FitParams INSTANCE = new FitParams();

  public static PriviNixData provide() {
    return provideNonNull();
  }

  public static PriviNixData provideNonNull() {
    // The editor config is expected never to be null; the message is the one given for that case.
    return th.d_2.b(EditorConfig.getEditorConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PriviNixData get() {
    return provide();
  }
}
