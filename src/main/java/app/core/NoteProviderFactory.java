/*
 * Supplies a UuidSource to the dependency graph through one shared stateless instance. get,
 * provideNote and createNote all end at UuidSourceProvider.provideUuidSource, and a null from it
 * throws rather than being returned.
 */
package app.core;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NoteProviderFactory implements Factory<UuidSource> {
  private static final NoteProviderFactory INSTANCE = new NoteProviderFactory();

  public static NoteProviderFactory getInstance() {
    return INSTANCE;
  }

  public static UuidSource provideNote() {
    return createNote();
  }

  public static UuidSource createNote() {
    return Preconditions.checkNotNull(UuidSourceProvider.provideUuidSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public UuidSource get() {
    return provideNote();
  }
}
