package app.sharing;

import android.content.Context;

import app.core.MimeResolver;
import app.core.UuidSource;

import cj.a;

/**
 * Every get() builds a new SharingUriResolver from the four providers.
 */
public final class MultiDependencyFactory implements th.b_2<SharingUriResolver> {
  private final a<Context> contextProvider;

  private final a<UuidSource> dependencyProvider;

  private final a<MimeResolver> clientProvider;

  private final a<ResourceResolver> storageProvider;

  public MultiDependencyFactory(a<Context> contextProvider,
                                a<UuidSource> dependencyProvider,
                                a<MimeResolver> clientProvider,
                                a<ResourceResolver> storageProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
    this.clientProvider = clientProvider;
    this.storageProvider = storageProvider;
  }

  public static MultiDependencyFactory create(a<Context> contextProvider,
                                              a<UuidSource> dependencyProvider,
                                              a<MimeResolver> clientProvider,
                                              a<ResourceResolver> storageProvider) {
    return new MultiDependencyFactory(contextProvider, dependencyProvider, clientProvider, storageProvider);
  }

  /**
   * Each call queries all four providers, in constructor parameter order.
   */
  public static SharingUriResolver provideInstance(
      a<Context> contextProvider,
      a<UuidSource> dependencyProvider,
      a<MimeResolver> clientProvider,
      a<ResourceResolver> storageProvider) {
    return new SharingUriResolver(contextProvider.get(),
                                  dependencyProvider.get(),
                                  clientProvider.get(),
                                  storageProvider.get());
  }

  @Override
  public SharingUriResolver get() {
    return provideInstance(contextProvider, dependencyProvider, clientProvider, storageProvider);
  }
}
