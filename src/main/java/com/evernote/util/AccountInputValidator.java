/*
 * Checks a sign-in entry and reports the result through exactly one ValidationCallback method,
 * returning true only when onValid was called. An entry containing "@" must pass an address
 * pattern and be 6 to 255 characters long; any other entry is passed on as a username with no
 * checks beyond being non-empty. The network and a selected bootstrap profile are checked only
 * after the entry passes, in that order.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountInputValidator {

    public static boolean validateAccountInput(String input, ValidationCallback callback) {
        String usernameOrEmail = "";
        String email = "";
        boolean isInvalidEmail = false;
        // An "@" sends the whole entry down the email path, so usernameOrEmail stays empty and
        // only email is handed to onValid.
        if (input.contains("@")) {
            // If the input contains an "@" (which cannot be in the username), validate it as an email
            isInvalidEmail = true; // Unless proven otherwise...
            email = input;
            usernameOrEmail = "";

            if (!TextUtils.isEmpty(email)) {
                Pattern emailPattern = Pattern.compile(
                    "^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*" +
                        "@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$");
                Matcher matcher = emailPattern.matcher(email);
                isInvalidEmail = !matcher.matches();

                // Inputs shorter than 6 or longer than 255 characters are not accepted as emails.
                if (input == null || input.length() < 6 || input.length() > 255) {
                    isInvalidEmail = true;
                }
            }
        } else {
            usernameOrEmail = input;
        }
        // Parsed as (both empty) || isInvalidEmail, so an empty entry and a rejected address both
        // end in onEmpty.
        if ((usernameOrEmail.length() == 0) && (email.length() == 0) || isInvalidEmail) {
            callback.onEmpty();
            return false;
        }

        // Check network
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            callback.onOffline();
            return false;
        }

        // Require a selected bootstrap profile
        BootstrapManager bootstrapManager = BootstrapManager.getInstance();
        if (bootstrapManager.getSelectedProfile() == null) {
            callback.onNoAccount();
            return false;
        }

        callback.onValid(usernameOrEmail, email);
        return true;
    }

    public interface ValidationCallback {
        void onEmpty();
        void onValid(String username, String email);
        void onOffline();
        void onNoAccount();
    }
}
