/*
 * Handles the result Intents for registration URLs and for registration itself.
 */
package com.evernote.ui.landing;

import android.content.Intent;

public interface RegistrationResultHandler {

    boolean handleRegistrationUrlsResult(Intent data);

    boolean handleRegistrationResult(Intent data);
}
