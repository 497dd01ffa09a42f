/*
 * Dagger factory for the PriviNixData from EditorConfig.getEditorConfig(); get and provide both go
 * through provideNonNull, which throws NullPointerException if the config is null.
 * AppComponent.getTypefaceProvider calls it directly.
 */
package com.evernote;

import privinix.PriviNixData;

public final class FitParams implements dagger.internal.Factory<PriviNixData> {
  private static final FitParams INSTANCE = new FitParams();

  public static PriviNixData provide() {
    return provideNonNull();
  }

  public static PriviNixData provideNonNull() {
    return dagger.internal.Preconditions.checkNotNull(EditorConfig.getEditorConfig(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PriviNixData get() {
    return provide();
  }
}
