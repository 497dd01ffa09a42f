/*
 * Supplies the FormElementConverter returned by FormDialogRequestArgs.getViewConverter. get and
 * provideState both go through createState.
 */
package com.evernote.android.ce.formdialogrequest;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FormDialogStateFactory implements Factory<FormElementConverter> {
  private static final FormDialogStateFactory INSTANCE = new FormDialogStateFactory();

  public static FormElementConverter provideState() {
    return createState();
  }

  public static FormElementConverter createState() {
    // If getViewConverter returns null, this throws NullPointerException with the given message.
    return Preconditions.checkNotNull(FormDialogRequestArgs.getViewConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public FormElementConverter get() {
    return provideState();
  }
}
