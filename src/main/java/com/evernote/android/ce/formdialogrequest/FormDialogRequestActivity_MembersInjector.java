/*
 * Static helpers that write the view model factory, the request and the FormElementConverter
 * straight into a FormDialogRequestActivity's fields. They must run before the activity reads
 * those fields.
 */
package com.evernote.android.ce.formdialogrequest;

import androidx.lifecycle.ViewModelProvider;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.MembersInjector;

public final class FormDialogRequestActivity_MembersInjector {
  public static void injectViewModelFactory(
      FormDialogRequestActivity instance, ViewModelProvider.Factory viewModelFactory) {
    instance.factory = viewModelFactory;
  }

  public static void injectRequest(FormDialogRequestActivity instance, FormDialogRequest request) {
    instance.request = request;
  }

  /**
   * Despite its name, this stores the converter in the viewConverter field.
   */
  public static void injectState(FormDialogRequestActivity instance,
      FormElementConverter viewConverter) {
    instance.viewConverter = viewConverter;
  }
}
