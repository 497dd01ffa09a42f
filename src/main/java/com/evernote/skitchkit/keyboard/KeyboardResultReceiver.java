/*
 * Turns the result code that InputMethodManager sends after a soft-keyboard show or hide request
 * into onShown or onHidden calls on the current listener. Other codes are ignored, and so is
 * everything while no listener is set.
 */
package com.evernote.skitchkit.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

/**
 * Forwards keyboard show/hide results to a listener.
 */
public class KeyboardResultReceiver extends ResultReceiver {
    public interface KeyboardVisibilityListener {
        void onShown();
        void onHidden();
    }

    private KeyboardVisibilityListener listener;

    public void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (listener != null) {
            if (resultCode == InputMethodManager.RESULT_SHOWN) {
                listener.onShown();
            } else if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                listener.onHidden();
            }
        }
    }

    protected KeyboardResultReceiver() {
        // With a null Handler, ResultReceiver runs onReceiveResult directly on whatever thread
        // sends the result.
        super((Handler) null);
    }
}
