/*
 * Builds a FormDialogRequestViewModel from the FormDialogRequest that the injected provider
 * supplies. get, create and newViewModel are the entry points, and get delegates to newViewModel.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FormDialogRequestViewModelFactory implements Factory<FormDialogRequestViewModel> {
  private final Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  public static FormDialogRequestViewModelFactory create(
      Provider<FormDialogRequest> requestProvider) {
    return new FormDialogRequestViewModelFactory(requestProvider);
  }

  public static FormDialogRequestViewModel newViewModel(Provider<FormDialogRequest> request) {
    // Creates a new view model on every call and caches nothing, so a caller that needs one shared
    // instance has to keep it itself.
    return new FormDialogRequestViewModel(request.get());
  }

  @Override
  public FormDialogRequestViewModel get() {
    return newViewModel(requestProvider);
  }
}
