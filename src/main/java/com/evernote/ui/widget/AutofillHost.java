/*
 * Receives a sparse array of autofill values and reports whether email was autofilled.
 */
package com.evernote.ui.widget;

import android.util.SparseArray;
import android.view.autofill.AutofillValue;

public interface AutofillHost {

    void onAutofill(SparseArray<AutofillValue> autofillValues);

    boolean hasAutofilledEmail();
}
