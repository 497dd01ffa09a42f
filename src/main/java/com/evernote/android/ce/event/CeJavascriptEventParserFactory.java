/*
 * Supplies CeJavascriptEventParser instances through Dagger's Factory interface, building each one
 * from the Moshi instance that the injected provider returns at call time.
 */
package com.evernote.android.ce.event;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CeJavascriptEventParserFactory implements Factory<CeJavascriptEventParser> {
  private final Provider<Moshi> moshiProvider;

  public CeJavascriptEventParserFactory(Provider<Moshi> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  public static CeJavascriptEventParserFactory create(Provider<Moshi> moshiProvider) {
    return new CeJavascriptEventParserFactory(moshiProvider);
  }

  /**
   * Reads the provider once per call and returns a new parser each time, so nothing is cached or
   * shared between calls.
   */
  public static CeJavascriptEventParser provideParser(Provider<Moshi> moshi) {
    return new CeJavascriptEventParser(moshi.get());
  }

  @Override
  public CeJavascriptEventParser get() {
    return provideParser(moshiProvider);
  }
}
