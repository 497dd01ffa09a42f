/*
 * Callback that delivers a single String value through onValue.
 */
package com.evernote.ui.landing;

public interface StringResultListener {
    void onValue(String value);
}
