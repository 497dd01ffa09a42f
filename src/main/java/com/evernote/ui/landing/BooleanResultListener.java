/*
 * Callback that receives a single true or false outcome through onResult.
 */
package com.evernote.ui.landing;

public interface BooleanResultListener {
    void onResult(boolean status);
}
