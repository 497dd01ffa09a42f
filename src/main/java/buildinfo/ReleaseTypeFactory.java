package buildinfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import logger.ReleaseType;

/**
 * Gives the release type of the running build.
 */
public final class ReleaseTypeFactory implements Factory<ReleaseType> {
  private static final ReleaseTypeFactory INSTANCE = new ReleaseTypeFactory();

  @Override
  public ReleaseType get() {
    return provideReleaseType();
  }

  public static ReleaseTypeFactory create() {
    return INSTANCE;
  }

  public static ReleaseType provideReleaseType() {
    return Preconditions.checkNotNull(ReleaseType.CURRENT, "Cannot return null from a non-@Nullable @Provides method");
  }
}
