/*
 * Callback that consumes a login result Intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface LoginResultHandler {

    boolean handleLoginResult(Intent data);
}
