/*
 * Despite its name, builds a WebViewVersionChecker. Each get call pulls a Context, a
 * WebViewFactory and a Scheduler from the three injected providers and passes them to a new
 * checker. The field names do not match the types they hold, so check a field's type before
 * changing how it is wired.
 */
package com.evernote.android.ce.webview;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.reactivex.Scheduler;

public final class CeJsBridgeFactory implements Factory<WebViewVersionChecker> {
  private final Provider<Context> contextProvider;

  /**
   * Holds the WebViewFactory provider; the checker receives it as its second constructor argument.
   */
  private final Provider<WebViewFactory> eventParserProvider;

  /**
   * Holds the Scheduler provider; the checker receives it as its third constructor argument.
   */
  private final Provider<Scheduler> optionsProvider;

  public CeJsBridgeFactory(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<Scheduler> optionsProvider) {
    this.contextProvider = contextProvider;
    this.eventParserProvider = eventParserProvider;
    this.optionsProvider = optionsProvider;
  }

  public static CeJsBridgeFactory create(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<Scheduler> optionsProvider) {
    return new CeJsBridgeFactory(contextProvider, eventParserProvider, optionsProvider);
  }

  public static WebViewVersionChecker newInstance(Provider<Context> contextProvider,
      Provider<WebViewFactory> eventParserProvider, Provider<Scheduler> optionsProvider) {
    // Calls the providers in argument order (context, factory, scheduler) and returns a new
    // checker every time.
    return new WebViewVersionChecker(contextProvider.get(), eventParserProvider.get(),
        optionsProvider.get());
  }

  @Override
  public WebViewVersionChecker get() {
    return newInstance(contextProvider, eventParserProvider, optionsProvider);
  }
}
