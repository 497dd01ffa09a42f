/*
 * Dependency-injection factory for GcmUnregistrar; every get() builds a new instance with no
 * caching, and the factory itself is a single shared object.
 */
package com.evernote.messages;

import dagger.internal.Factory;

public final class GcmUnregistrarProvider implements Factory<GcmUnregistrar> {
  private static final GcmUnregistrarProvider INSTANCE = new GcmUnregistrarProvider();

  public static GcmUnregistrarProvider getInstance() {
    return INSTANCE;
  }

  public static GcmUnregistrar create() {
    return new GcmUnregistrar();
  }

  @Override
  public GcmUnregistrar get() {
    return create();
  }
}
