package com.evernote.messages;

import th.b_2;

public final class GcmUnregistrarProvider implements b_2<GcmUnregistrar> {
  private static final GcmUnregistrarProvider INSTANCE = new GcmUnregistrarProvider();

  public static GcmUnregistrarProvider getInstance() {
    return INSTANCE;
  }

  public static GcmUnregistrar create() {
    return new GcmUnregistrar();
  }

  /**
   * Builds a new GcmUnregistrar on every call; nothing is cached here.
   */
  @Override
  public GcmUnregistrar get() {
    return create();
  }
}
