/*
 * Dagger factory for the TimestampPref returned by
 * ReintroduceCardsConfig.getReintroduceCardsDuration(). getInstance always returns the one shared
 * INSTANCE, which the carousel child graph passes to HvaCarouselPresenterFactory.
 */
package com.evernote;

public final class ProvidesValueFactory2 implements dagger.internal.Factory<PrefKeys.TimestampPref> {
  private static final ProvidesValueFactory2 INSTANCE = new ProvidesValueFactory2();

  public static ProvidesValueFactory2 getInstance() {
    return INSTANCE;
  }

  public static PrefKeys.TimestampPref provideValue() {
    return provideNonNullValue();
  }

  /**
   * get and provideValue both end here; a null duration throws NullPointerException with the
   * message below instead of being returned.
   */
  public static PrefKeys.TimestampPref provideNonNullValue() {
    return dagger.internal.Preconditions.checkNotNull(ReintroduceCardsConfig.getReintroduceCardsDuration(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PrefKeys.TimestampPref get() {
    return provideValue();
  }
}
