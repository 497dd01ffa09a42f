package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import oi.y_2;

/**
 * Builds a new WebViewVersionChecker on every get(), despite the class name.
 */
public final class CeJsBridgeFactory implements Factory<WebViewVersionChecker> {
  private final Provider<Context> contextProvider;

  private final Provider<WebViewFactory> eventParserProvider;

  private final Provider<y_2> optionsProvider;

  public CeJsBridgeFactory(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<y_2> optionsProvider) {
    this.contextProvider = contextProvider;
    this.eventParserProvider = eventParserProvider;
    this.optionsProvider = optionsProvider;
  }

  public static CeJsBridgeFactory create(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<y_2> optionsProvider) {
    return new CeJsBridgeFactory(contextProvider, eventParserProvider, optionsProvider);
  }

  public static WebViewVersionChecker newInstance(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<y_2> optionsProvider) {
    // The argument order must match the constructor: context, then the WebViewFactory held in
    // eventParserProvider, then options.
    return new WebViewVersionChecker(contextProvider.get(), eventParserProvider.get(),
        optionsProvider.get());
  }

  @Override
  public WebViewVersionChecker get() {
    return newInstance(contextProvider, eventParserProvider, optionsProvider);
  }
}
