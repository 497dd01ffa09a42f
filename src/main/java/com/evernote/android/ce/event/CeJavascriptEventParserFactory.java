package com.evernote.android.ce.event;

import com.squareup.moshi.q_2;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Dagger factory that builds a new parser on every get(); nothing is cached here.
 */
public final class CeJavascriptEventParserFactory implements Factory<CeJavascriptEventParser> {
  private final Provider<q_2> moshiProvider;

  public CeJavascriptEventParserFactory(Provider<q_2> moshiProvider) {
    this.moshiProvider = moshiProvider;
  }

  public static CeJavascriptEventParserFactory create(Provider<q_2> moshiProvider) {
    return new CeJavascriptEventParserFactory(moshiProvider);
  }

  /**
   * The provider is read on each call, so each parser gets whatever instance it yields at that
   * moment.
   */
  public static CeJavascriptEventParser provideParser(Provider<q_2> moshi) {
    return new CeJavascriptEventParser(moshi.get());
  }

  @Override
  public CeJavascriptEventParser get() {
    return provideParser(moshiProvider);
  }
}
