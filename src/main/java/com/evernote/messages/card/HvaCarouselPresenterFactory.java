package com.evernote.messages.card;

import cj.a;

import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.tracker.EventTracker;
import com.evernote.messages.MessageManager;

import th.b_2;

/**
 * Each get() builds a new presenter from values pulled from all four providers at that moment.
 */
public final class HvaCarouselPresenterFactory implements b_2<HvaCarouselPresenter> {
  private final a<Account2> accountProvider;

  private final a<MessageManager> messageManagerProvider;

  /**
   * Supplies the TimestampPref passed as the presenter's third argument.
   */
  private final a<PrefKeys.TimestampPref> dialogProvider;

  private final a<EventTracker> trackerProvider;

  public HvaCarouselPresenterFactory(a<Account2> accountProvider,
      a<MessageManager> messageManagerProvider, a<PrefKeys.TimestampPref> dialogProvider,
      a<EventTracker> trackerProvider) {
    this.accountProvider = accountProvider;
    this.messageManagerProvider = messageManagerProvider;
    this.dialogProvider = dialogProvider;
    this.trackerProvider = trackerProvider;
  }

  public static HvaCarouselPresenterFactory create(a<Account2> accountProvider,
      a<MessageManager> messageManagerProvider, a<PrefKeys.TimestampPref> dialogProvider,
      a<EventTracker> trackerProvider) {
    return new HvaCarouselPresenterFactory(accountProvider, messageManagerProvider, dialogProvider, trackerProvider);
  }

  /**
   * Values are passed in constructor order: account, message manager, timestamp pref, tracker. The
   * providers are read on every call, not once.
   */
  public static HvaCarouselPresenter newInstance(a<Account2> accountProvider,
      a<MessageManager> messageManagerProvider, a<PrefKeys.TimestampPref> dialogProvider,
      a<EventTracker> trackerProvider) {
    return new HvaCarouselPresenter(accountProvider.get(), messageManagerProvider.get(), dialogProvider.get(), trackerProvider.get());
  }

  @Override
  public HvaCarouselPresenter get() {
    return newInstance(accountProvider, messageManagerProvider, dialogProvider, trackerProvider);
  }
}
