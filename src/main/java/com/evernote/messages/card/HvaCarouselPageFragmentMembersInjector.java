package com.evernote.messages.card;

import sh.a;
import sh.b_2;

public final class HvaCarouselPageFragmentMembersInjector implements b_2<HvaCarouselPageFragment> {
  /**
   * Stores the provider as given in lazyPresenter; no presenter is obtained here.
   */
  public static void injectPresenterProvider(HvaCarouselPageFragment instance,
      a<HvaCarouselPresenter> presenterProvider) {
    instance.lazyPresenter = presenterProvider;
  }
}
