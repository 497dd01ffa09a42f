/*
 * Consumes the Intent returned by a password reset and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface ResetPasswordResultHandler {

    boolean handleResetPasswordResult(Intent data);
}
