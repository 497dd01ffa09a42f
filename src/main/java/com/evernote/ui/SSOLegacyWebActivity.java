/*
 * Runs the legacy business security login in a web view for the current account, opened through
 * launch with a source tag used in error reports. When the page redirects to the success URL, a
 * background thread fetches the business session, retrying while the server still demands business
 * SSO. It then marks the account as business-logged-in, requests a sync and broadcasts the SSO
 * state change. The result is posted back to the UI thread, which finishes with RESULT_OK or shows
 * dialog 3; the failure URL shows dialog 3 directly.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BusinessSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import app.scan.ScannableIntentKt;
import logging2.TagLogger;
import result.AccountLimitsException;
import result.ErrorCode;

import java.util.concurrent.TimeUnit;

public class SSOLegacyWebActivity extends SSOWebActivity {

    protected static final TagLogger LOG12 = TagLogger.forTag(SSOLegacyWebActivity.class.getSimpleName());

    /**
     * Caller-supplied tag from SOURCE_KEY, used only in the error logged when the account has no
     * business.
     */
    private String source;

    /**
     * SSO_TIMEOUT_MS, 15 s, is split evenly across the retry sleeps below.
     */
    public static final long SSO_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(15);
    public static final long SSO_MAX_WAIT_MS = TimeUnit.SECONDS.toMillis(30);


    public static void launch(Activity activity, String source) {
        ActivityIntentBuilder.of(SSOLegacyWebActivity.class)
            .putExtra("SOURCE_KEY", source)
            .start(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            source = intent.getStringExtra("SOURCE_KEY");
        }
        // Every creation is tracked as an SSOLogin show event, including recreation after a
        // configuration change.
        Tracker.trackEvent("internal_android_show", "SSOLogin", "", 0);
    }

    @Override
    boolean handleUrl(String url) {
        // Only an exact match counts; unlike a prefix check, a success URL with anything appended
        // returns false.
        if ("evernote://business/auth/success".equals(url)) {
            // business SSO was successful
            Tracker.trackEvent("internal_android_show", "SSOSuccess", "", 0);

            progressBar.setVisibility(View.VISIBLE);
            // The network work runs on a new thread; every UI change it makes is posted through
            // handler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    boolean bSuccess = true;

                    AppAccountInfo accountInfo = getAccount().getAccountInfo();
                    try {

                        EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), accountInfo);

                        BusinessSession businessSession = null;

                        // Retry a few times while the server still asks for the business SSO login
                        int SSO_FAIL_MAX_RETRIES = 5;
                        // Up to five attempts. Each one refused with
                        // BUSINESS_SECURITY_LOGIN_REQUIRED sleeps 15000 / 5 = 3000 ms, including
                        // the last, so five refusals cost about 15 s and leave businessSession
                        // null. Any other AccountLimitsException leaves the loop and goes to the
                        // outer catch.
                        for (int i = 1; i <= SSO_FAIL_MAX_RETRIES; i++) {
                            try {
                                LOG12.debug("login successful. Let's try getting the business session. (Attept #" + i + ")");
                                businessSession = session.getBusinessSession(Evernote.getAppContext());
                                break;
                            } catch (AccountLimitsException accountLimitsException) {
                                if (accountLimitsException.isSetErrorCode() &&
                                        accountLimitsException.getErrorCode() == ErrorCode.BUSINESS_SECURITY_LOGIN_REQUIRED) {
                                    LOG12.debug("SSOWebActivity.isFailedDueToBusinessSSO()::SSO failed. Possible caching issue. Retrying.");
                                    try {
                                        Thread.sleep(SSO_TIMEOUT_MS / SSO_FAIL_MAX_RETRIES);
                                    } catch (Throwable t) {
                                    }
                                } else {
                                    throw accountLimitsException;
                                }
                            }
                        }

                        // Account state is updated only when a session was obtained and the server
                        // no longer asks for business SSO; a null accountInfo skips the update but
                        // not the result.
                        if (businessSession != null && !session.needsBusinessSSO() && null != accountInfo) {
                            accountInfo.setBusinessSsoNeeded(false);
                            if (!accountInfo.isBusinessLoggedIn()) {
                                accountInfo.setBusinessLoggedIn(true);
                            }

                            // Test preference: records the success time so a cache delay can be
                            // simulated.
                            if (PrefKeys.TestPrefKeys.simulateSsoCacheDelay.getValue()) {
                                LOG12.debug("TEST - simulating SSO cache delay. Recording SSO auth success time. (DRDNOTE-24376)");
                                PrefKeys.TestPrefKeys.overrideTimestamp = System.currentTimeMillis();
                            }

                            SyncService.requestSync(
                                    Evernote.getAppContext(),
                                    new SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
                                    "SSO web success," + getClass().getName());
                            Intent iSsoStateUpdated = new Intent("com.obnevio.scannable.action.ACTION_SSO_STATE_UPDATED");
                            ScannableIntentKt.sendScannableBroadcast(Evernote.getAppContext(), iSsoStateUpdated);
                        }

                        // Success needs both a business session and no pending SSO requirement; if
                        // either is missing, dialog 3 is shown.
                        if (businessSession == null || session.needsBusinessSSO()) {
                            bSuccess = false;
                        }

                        final boolean succeeded = bSuccess;
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The exit flag is checked under lock so nothing touches a closed
                                // activity; the lock is held only for the read, not while the UI
                                // work runs.
                                synchronized (lock) {
                                    if (mbIsExited) {
                                        return;
                                    }
                                }

                                if (succeeded) {
                                    ToastUtils.show(R.string.logged_in, Toast.LENGTH_LONG);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    // On failure dialog 3 is shown and the activity stays open.
                                    betterShowDialog(3);
                                }
                            }

                        });
                    } catch (Exception e) {
                        // After an exception the progress bar is hidden and dialog 3 is shown.
                        LOG12.error("LOGIN_SUCCESS", e);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                synchronized (lock) {
                                    if (mbIsExited) {
                                        return;
                                    }
                                }
                                progressBar.setVisibility(View.GONE);
                                betterShowDialog(3);
                            }
                        });
                        return;
                    }
                }
            }).start();
            return true;
        } else if ("evernote://business/auth/failure".equals(url)) {
            Tracker.trackEvent("internal_android_show", "SSOFailed", "", 0);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    betterShowDialog(3);
                }
            });
            return true;
        }
        return false;
    }

    @Override
    protected void loadUrl() {
        AppAccountInfo accountInfo = getAccount().getAccountInfo();
        if (accountInfo.hasBusiness()) {
            // u carries the account type and h the hash from AppHelper.sha1 of the username, so
            // the username itself isn't in the URL.
            String ssoUrl = "https://" + accountInfo.getBusinessServiceHost() + "/business/BusinessSecurityLogin.action?u="
                    + accountInfo.getAccountType()
                    + "&h=" + AppHelper.sha1(accountInfo.getUsername());
            setTitle(accountInfo.getBusinessName());
            webView.loadUrl(ssoUrl);
        } else {
            // Without a business nothing is loaded; the missing business is logged and reported
            // with the source tag from launch.
            LOG12.error("loadWebView - accountInfo is null; source creator for this activity = " + source);
            SystemUtils.reportException(new Exception(("SSOWebActivity - account info is null for creator = " + source)));
        }
    }
}
