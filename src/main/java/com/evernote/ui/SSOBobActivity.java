/*
 * Handles the business single sign-on web login. It builds the SsoLogin page URL from the service
 * host and username passed in the intent, then watches redirects. A success redirect yields a
 * token, which is put into the login params and returned to the caller with RESULT_OK. A failure
 * redirect only shows a toast with the code and leaves the page open.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.evernote.client.EvernoteSession;
import com.evernote.util.ToastUtils;

public class SSOBobActivity extends SSOWebActivity {

    /**
     * findByValue maps codes 1 to 6 to these constants and returns null for anything else.
     */
    public static enum AuthError {
        UNKNOWN(1),
        AUTHENTICATION_FAILED(2),
        NOT_FOUND(3),
        EMAIL_MISMATCH(4),
        EXPIRED(5),
        INVALID(6);

        private final int value;

        private AuthError(int value) {
            this.value = value;
        }

        public static AuthError findByValue(int value) {
            switch (value) {
                case 1:
                    return UNKNOWN;
                case 2:
                    return AUTHENTICATION_FAILED;
                case 3:
                    return NOT_FOUND;
                case 4:
                    return EMAIL_MISMATCH;
                case 5:
                    return EXPIRED;
                case 6:
                    return INVALID;
                default:
                    return null;
            }
        }

        public int getValue() {
            return value;
        }
    }

    protected EvernoteSession.LoginParams authParams;
    private String serviceHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate so the fields are set before the base class's
        // onCreate runs.
        Intent intent = getIntent();
        serviceHost = intent.getStringExtra("EXTRA_SERVICE_HOST");
        authParams = new EvernoteSession.LoginParams(intent);

        super.onCreate(savedInstanceState);
    }

    @Override
    boolean handleUrl(String url) {
        // The success URL carries the auth token, so only its prefix is logged
        LOG.debug("handleUrlRedirect(): " + (url.startsWith("evernote://business/auth/success")
                ? "evernote://business/auth/success" : url));
        if (url.startsWith("evernote://business/auth/success")) {
            // The success prefix is 32 characters, so substring(33) drops it plus the one
            // separator character after it; e.g. the prefix followed by "/abc" yields "abc".
            String token = url.substring(33);
            Intent resultIntent = new Intent();
            authParams.setBobAuthToken(token);
            authParams.addToIntent(resultIntent);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            return true;
        } else if (url.startsWith("evernote://business/auth/failure")) {
            // A failure URL of 33 characters or fewer gives an empty code; Integer.valueOf then
            // throws, which is only logged, and the toast shows an empty code.
            String error = url.length() > 33 ? url.substring(33) : "";
            try {
                AuthError.findByValue(Integer.valueOf(error));
            } catch (NumberFormatException e) {
                LOG.debug("handleUrl(): unrecognised failure code");
            }
            ToastUtils.showLongText("login failed with code: " + error);
            return true;
        }
        // Any other URL returns false and is left unhandled here.
        return false;
    }

    @Override
    void loadUrl() {
        // The username is URI-encoded, e.g. "a b" becomes "a%20b", so it can't break the query
        // string.
        String url = "https://" + serviceHost + "/SsoLogin.action?loginName="
                + Uri.encode(authParams.username) + "&source=INLINE";
        LOG.debug("loadWebView(): " + url);
        webView.loadUrl(url);
    }
}
