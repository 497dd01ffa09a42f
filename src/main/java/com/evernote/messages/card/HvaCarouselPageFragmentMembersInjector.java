/*
 * Gives each HvaCarouselPageFragment a lazy handle to its presenter instead of a ready instance.
 * The presenter is built on the handle's first get() and reused after that.
 */
package com.evernote.messages.card;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class HvaCarouselPageFragmentMembersInjector implements MembersInjector<HvaCarouselPageFragment> {
  private final Provider<HvaCarouselPresenter> presenterProvider;

  public HvaCarouselPageFragmentMembersInjector(Provider<HvaCarouselPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HvaCarouselPageFragment> create(Provider<HvaCarouselPresenter> presenterProvider) {
    return new HvaCarouselPageFragmentMembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(HvaCarouselPageFragment instance) {
    // DoubleCheck caches the first result, so one fragment sees one presenter, while each
    // injectMembers call wraps the provider in a new lazy handle.
    injectPresenterProvider(instance, DoubleCheck.lazy(presenterProvider));
  }

  public static void injectPresenterProvider(HvaCarouselPageFragment instance,
      Lazy<HvaCarouselPresenter> presenterProvider) {
    instance.lazyPresenter = presenterProvider;
  }
}
