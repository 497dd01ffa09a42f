/*
 * Dagger factory that produces SharingUriResolver instances from four providers: Android Context,
 * UuidSource, MimeResolver and ResourceResolver. get() delegates to the static provideInstance,
 * which takes one value from each provider and passes them to the resolver constructor in that
 * fixed order. Nothing is cached here, so each get() returns a new resolver; whether the four
 * dependencies are shared between resolvers depends on the providers passed in.
 */
package app.sharing;

import android.content.Context;

import app.core.MimeResolver;
import app.core.UuidSource;

import javax.inject.Provider;

public final class MultiDependencyFactory implements dagger.internal.Factory<SharingUriResolver> {
  private final Provider<Context> contextProvider;

  private final Provider<UuidSource> dependencyProvider;

  private final Provider<MimeResolver> clientProvider;

  private final Provider<ResourceResolver> storageProvider;

  public MultiDependencyFactory(Provider<Context> contextProvider,
                                Provider<UuidSource> dependencyProvider,
                                Provider<MimeResolver> clientProvider,
                                Provider<ResourceResolver> storageProvider) {
    this.contextProvider = contextProvider;
    this.dependencyProvider = dependencyProvider;
    this.clientProvider = clientProvider;
    this.storageProvider = storageProvider;
  }

  public static MultiDependencyFactory create(Provider<Context> contextProvider,
                                              Provider<UuidSource> dependencyProvider,
                                              Provider<MimeResolver> clientProvider,
                                              Provider<ResourceResolver> storageProvider) {
    return new MultiDependencyFactory(contextProvider, dependencyProvider, clientProvider, storageProvider);
  }

  public static SharingUriResolver provideInstance(
      Provider<Context> contextProvider,
      Provider<UuidSource> dependencyProvider,
      Provider<MimeResolver> clientProvider,
      Provider<ResourceResolver> storageProvider) {
    // Arguments go in constructor order: Context, UuidSource, MimeResolver, ResourceResolver.
    // Swapping providers of the same type parameter would silently change which value lands in
    // each parameter.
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
