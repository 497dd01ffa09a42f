/*
 * Callback that consumes a captcha result Intent and returns a boolean.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface CaptchaResultHandler {

    boolean handleCaptchaResult(Intent data);
}
