package com.evernote;

/**
 * One shared instance is handed to the carousel presenter factory. The duration itself is re-read
 * from ReintroduceCardsConfig on every get().
 */
public final class ProvidesValueFactory2 implements th.b_2<PrefKeys.TimestampPref> {
  private static final ProvidesValueFactory2 INSTANCE = new ProvidesValueFactory2();

  public static ProvidesValueFactory2 getInstance() {
    return INSTANCE;
  }

  public static PrefKeys.TimestampPref provideValue() {
    return provideNonNullValue();
  }

  public static PrefKeys.TimestampPref provideNonNullValue() {
    // The reintroduce duration is expected never to be null; the message is the one given for that
    // case.
    return th.d_2.b(ReintroduceCardsConfig.getReintroduceCardsDuration(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public PrefKeys.TimestampPref get() {
    return provideValue();
  }
}
