package com.evernote.messages;

import androidx.lifecycle.ViewModelProvider;

import sh.b_2;

public final class InterstitialActivityMembersInjector implements b_2<InterstitialActivity> {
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
