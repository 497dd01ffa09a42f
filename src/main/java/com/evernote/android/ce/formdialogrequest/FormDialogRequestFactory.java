/*
 * Provides the FormDialogRequest for a form dialog. get takes the activity from the injected
 * provider and requestFromActivity reads the request out of it through
 * FormDialogRequestArgs.getRequest.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FormDialogRequestFactory implements Factory<FormDialogRequest> {
  private final Provider<FormDialogRequestActivity> activityProvider;

  public FormDialogRequestFactory(Provider<FormDialogRequestActivity> activityProvider) {
    this.activityProvider = activityProvider;
  }

  public static FormDialogRequestFactory create(Provider<FormDialogRequestActivity> activityProvider) {
    return new FormDialogRequestFactory(activityProvider);
  }

  public static FormDialogRequest provideFormDialogRequest(
      Provider<FormDialogRequestActivity> activity) {
    return requestFromActivity(activity.get());
  }

  /**
   * Can be called directly with an activity that is already in hand, skipping the provider.
   */
  public static FormDialogRequest requestFromActivity(FormDialogRequestActivity activity) {
    // Dagger's checkNotNull throws NullPointerException with this message when getRequest returns
    // null. A missing request therefore fails at injection time rather than later.
    return Preconditions.checkNotNull(FormDialogRequestArgs.getRequest(activity), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FormDialogRequest get() {
    return provideFormDialogRequest(activityProvider);
  }
}
