package json;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

/**
 * Builds the app's Moshi instance.
 */
public final class MoshiFactory implements Factory<Moshi> {
  private static final MoshiFactory INSTANCE = new MoshiFactory();

  public static MoshiFactory create() {
    return INSTANCE;
  }

  public static Moshi provideMoshi() {
    return new Moshi.Builder().build();
  }

  @Override
  public Moshi get() {
    return provideMoshi();
  }
}
