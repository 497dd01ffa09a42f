package com.evernote.util;

import dagger.internal.Factory;

/**
 * Creates a new CookieHelper on each call to get() instead of returning a singleton.
 */
public final class DefaultFeatureCheckerFactory implements Factory<CookieHelper> {

  /**
   * The factory is a stateless shared instance; only the CookieHelper it produces is new per call.
   */
  private static final DefaultFeatureCheckerFactory INSTANCE = new DefaultFeatureCheckerFactory();

  public static DefaultFeatureCheckerFactory getInstance() {
    return INSTANCE;
  }

  public static CookieHelper newCookieHelper() {
    // returns a new instance each time
    return new CookieHelper();
  }

  @Override
  public CookieHelper get() {
    return newCookieHelper();
  }
}
