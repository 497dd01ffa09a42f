/*
 * Dependency-injection factory that builds a new HvaCarouselPresenter on every get() call. It asks
 * each of its four providers for one value per presenter and passes them in the constructor's
 * order: account, message manager, timestamp preference, event tracker. No presenter or provided
 * value is cached here.
 */
package com.evernote.messages.card;

import javax.inject.Provider;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.MessageManager;

import dagger.internal.Factory;

public final class HvaCarouselPresenterFactory implements Factory<HvaCarouselPresenter> {
  private final Provider<Account2> accountProvider;

  private final Provider<MessageManager> messageManagerProvider;

  /**
   * Despite its name, this provides a timestamp preference, and that preference is the presenter's
   * third constructor argument.
   */
  private final Provider<PrefKeys.TimestampPref> dialogProvider;

  private final Provider<EventTracker> trackerProvider;

  public HvaCarouselPresenterFactory(Provider<Account2> accountProvider,
      Provider<MessageManager> messageManagerProvider, Provider<PrefKeys.TimestampPref> dialogProvider,
      Provider<EventTracker> trackerProvider) {
    this.accountProvider = accountProvider;
    this.messageManagerProvider = messageManagerProvider;
    this.dialogProvider = dialogProvider;
    this.trackerProvider = trackerProvider;
  }

  public static HvaCarouselPresenterFactory create(Provider<Account2> accountProvider,
      Provider<MessageManager> messageManagerProvider, Provider<PrefKeys.TimestampPref> dialogProvider,
      Provider<EventTracker> trackerProvider) {
    return new HvaCarouselPresenterFactory(accountProvider, messageManagerProvider, dialogProvider, trackerProvider);
  }

  public static HvaCarouselPresenter newInstance(Provider<Account2> accountProvider,
      Provider<MessageManager> messageManagerProvider, Provider<PrefKeys.TimestampPref> dialogProvider,
      Provider<EventTracker> trackerProvider) {
    // Each provider is read once per presenter, so any provider that is not scoped can yield a
    // different object for each new presenter.
    return new HvaCarouselPresenter(accountProvider.get(), messageManagerProvider.get(), dialogProvider.get(), trackerProvider.get());
  }

  @Override
  public HvaCarouselPresenter get() {
    return newInstance(accountProvider, messageManagerProvider, dialogProvider, trackerProvider);
  }
}
