/*
 * A Spinner that records each click and calls an optional VoidCallback before the normal click
 * handling shows the choices.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ListenerSpinner extends Spinner {
    private boolean clicked = false;
    private VoidCallback spinnerEventsListener;

    public ListenerSpinner(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        // The listener runs before super.performClick(), so it fires before the spinner opens its
        // dropdown.
        this.clicked = true;
        VoidCallback voidCallback = this.spinnerEventsListener;
        if (voidCallback != null) {
            voidCallback.onComplete();
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(VoidCallback voidCallback) {
        this.spinnerEventsListener = voidCallback;
    }

    public ListenerSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ListenerSpinner(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
