/*
 * Supplies a MimeResolver to the dependency graph through one shared stateless instance. get,
 * provideNotebook and createNotebook all delegate to MimeResolverProvider.provideMimeResolver, and
 * Preconditions.checkNotNull throws on a null result.
 */
package app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NotebookProviderFactory implements Factory<MimeResolver> {
  private static final NotebookProviderFactory INSTANCE = new NotebookProviderFactory();

  public static NotebookProviderFactory getInstance() {
    return INSTANCE;
  }

  public static MimeResolver provideNotebook() {
    return createNotebook();
  }

  public static MimeResolver createNotebook() {
    return Preconditions.checkNotNull(MimeResolverProvider.provideMimeResolver(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public MimeResolver get() {
    return provideNotebook();
  }
}
