package com.evernote.messages;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

public final class InterstitialActivityMembersInjector implements MembersInjector<InterstitialActivity> {
  public static void injectViewModelFactory(InterstitialActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  /**
   * The injected title is stored in the activity's offerCode field.
   */
  public static void injectTitle(InterstitialActivity instance, String title) {
    instance.offerCode = title;
  }
}
