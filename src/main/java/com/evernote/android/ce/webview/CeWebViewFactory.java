/*
 * Builds a WebViewCreator from a Context and a Scheduler. get, create and newInstance are the
 * entry points, and get delegates to newInstance.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class CeWebViewFactory implements Factory<WebViewCreator> {
  private final Provider<Context> contextProvider;

  private final Provider<Scheduler> optionsProvider;

  public CeWebViewFactory(Provider<Context> contextProvider,
      Provider<Scheduler> optionsProvider) {
    this.contextProvider = contextProvider;
    this.optionsProvider = optionsProvider;
  }

  public static CeWebViewFactory create(Provider<Context> contextProvider,
      Provider<Scheduler> optionsProvider) {
    return new CeWebViewFactory(contextProvider, optionsProvider);
  }

  public static WebViewCreator newInstance(Provider<Context> contextProvider,
      Provider<Scheduler> optionsProvider) {
    // Reads both providers on each call and returns a new creator every time, with no caching.
    return new WebViewCreator(contextProvider.get(), optionsProvider.get());
  }

  @Override
  public WebViewCreator get() {
    return newInstance(contextProvider, optionsProvider);
  }
}
