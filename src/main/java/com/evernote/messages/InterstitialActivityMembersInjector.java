/*
 * Injects two dependencies into an InterstitialActivity, asking each provider for a value on every
 * injectMembers call. The value from the title provider is stored in the activity's offerCode
 * field, so that field receives whatever the title binding yields.
 */
package com.evernote.messages;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class InterstitialActivityMembersInjector implements MembersInjector<InterstitialActivity> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  private final Provider<String> titleProvider;

  public InterstitialActivityMembersInjector(Provider<ViewModelProvider.Factory> viewModelFactoryProvider,
      Provider<String> titleProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.titleProvider = titleProvider;
  }

  public static MembersInjector<InterstitialActivity> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider, Provider<String> titleProvider) {
    return new InterstitialActivityMembersInjector(viewModelFactoryProvider, titleProvider);
  }

  @Override
  public void injectMembers(InterstitialActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectTitle(instance, titleProvider.get());
  }

  public static void injectViewModelFactory(InterstitialActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectTitle(InterstitialActivity instance, String title) {
    instance.offerCode = title;
  }
}
