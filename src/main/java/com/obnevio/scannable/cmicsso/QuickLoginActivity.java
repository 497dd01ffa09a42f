package com.obnevio.scannable.cmicsso;

import android.os.Bundle;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.evernote.R;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ToastUtils;

import org.json.JSONObject;

import logging2.TagLogger;

/**
 * The sign-in screen opened when the carrier's one-click sign-in may be used. It is the landing
 * screen (which leaves out its privacy prompt and page tracking for this class), and on a fresh
 * start asks the carrier SDK for the phone number to sign in with. When the carrier can't give
 * one, a toast says so and the usual sign-in forms stay in use.
 */
public class QuickLoginActivity extends LandingActivityV7 implements TokenListener {

    protected static final TagLogger LOGGER = TagLogger.forClass(QuickLoginActivity.class);

    private static final int REQUEST_PHONE_INFO = 3001;

    /** The SDK's result code for a number that can be used. */
    private static final String RESULT_OK = "103000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startOneClickAuth(false);
        }
    }

    /**
     * Asks the carrier for the phone number (again after the user cancelled a step, restart).
     */
    public void startOneClickAuth(boolean restart) {
        LOGGER.info("startOneClickAuth restart=" + restart);
        AuthnHelper.getInstance(getApplicationContext())
                .getPhoneInfo("YOUR_CMCC_APP_ID", "YOUR_CMCC_APP_KEY", this, REQUEST_PHONE_INFO);
    }

    @Override
    public void onGetTokenComplete(int requestCode, JSONObject response) {
        if (requestCode != REQUEST_PHONE_INFO) {
            return;
        }
        String resultCode = response != null ? response.optString("resultCode") : null;
        LOGGER.info("onGetTokenComplete resultCode=" + resultCode);
        if (!RESULT_OK.equals(resultCode)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(R.string.amsc_one_click_login_page_failed, android.widget.Toast.LENGTH_SHORT);
                }
            });
        }
    }
}
