package com.evernote.messages.card;

import dagger.Lazy;
import dagger.MembersInjector;

public final class HvaCarouselPageFragmentMembersInjector implements MembersInjector<HvaCarouselPageFragment> {
  /**
   * Stores the provider as given in lazyPresenter; no presenter is obtained here.
   */
  public static void injectPresenterProvider(HvaCarouselPageFragment instance,
      Lazy<HvaCarouselPresenter> presenterProvider) {
    instance.lazyPresenter = presenterProvider;
  }
}
