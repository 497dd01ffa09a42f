/*
 * Static helpers for the sign-in flow. They recognise password-change URLs and decide whether an
 * account with no tokens, or a bootstrap that still needs setup, must be sent to the landing
 * screen, which they then launch. They also check the token state of the active account.
 * launchAuthIfAccountMatches narrows launchAuthIfNeeded to the account named in an Intent, and a
 * process-wide flag records a pending auth redirect.
 */
package com.evernote.ui.landing;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import logging2.TagLogger;

public class LandingAuthHelper {

    protected static final TagLogger LOG = TagLogger.forClass(LandingAuthHelper.class);

    /**
     * Shared by every caller in the process; written through setAuthRedirecting.
     */
    public static boolean authRedirectPending = false;

    /**
     * Both substrings must appear in the same url; a null url returns false instead of being
     * searched.
     */
    public static boolean isChangePasswordUrl(String url) {
        return url != null &&
                url.contains("/Login.action?username=") &&
                url.contains("&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue");
    }

    /**
     * Expects a non-null url; it is a plain substring test with no other parsing.
     */
    public static boolean isChangePasswordResetUrl(String url) {
        return url.contains("/ChangePassword.action?passwordReset");
    }

    /**
     * shows the auth landing page (user is logged out)
     * @return true if the auth landing page is displayed, false otherwise
     */
    public static boolean launchAuthIfNeeded(@Nullable Context context, @Nullable Account2 account) {
        if (context == null) {
            LOG.warn("launchAuthActivityIfNeeded - context is null; aborting and returning false");
            return false;
        }

        // Relaunch when the account has neither an auth token nor an alternate one, or whenever
        // bootstrap still needs setup, even if account is null.
        if ((account != null && TextUtils.isEmpty(account.getAccountInfo().getAuthToken()) && TextUtils.isEmpty(account.getAccountInfo().getAlternateAuthToken())) || BootstrapManager.getInstance().isNeedsSetup()) {
            LOG.debug("OnCreate::No auth token found but user was loggedin");
            Intent intent = new Intent(context, LandingActivityV7.class);
            // The reauth flag is always sent; the username extra only when an account is known.
            intent.putExtra("reauth", true);
            if (account != null) {
                intent.putExtra("EXTRA_PREFILL_USERNAME", account.getAccountInfo().getUsername());
            }
            // NEW_TASK is required because the context may not be an Activity, and starting an
            // activity from a non-Activity context needs it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;

    }

    public static boolean launchAuthIfAccountMatches(EvernoteFragmentActivity activity, Intent intent) {
        Account2 targetAccount = ServiceLocator.accountManager().getAccountFromIntent(intent);

        // Ids are compared so that only the account the activity is showing can trigger auth; an
        // Intent naming another account, or none, returns false.
        if (targetAccount != null && targetAccount.getId() == activity.getAccount().getId()) {
            return launchAuthIfNeeded(activity, targetAccount);
        }

        return false;
    }

    static void setAuthRedirecting(boolean authRedirecting) {
        authRedirectPending = authRedirecting;
    }

    public static void showActiveAccountNotFoundToast(@NonNull String username) {
        // A non-empty list of persisted logged-out users means a logout happened, so only a log
        // line is written and no toast is shown; the username appears only in the logs.
        if (!PrefKeys.persistedLoggedOutUsers.getValue().isEmpty()) {
            LOG.debug("showActiveAccountNotFoundToastIfEligible/" + username + " - PERSISTED_LOGGED_OUT_USERS is not empty; user logged out somehow");
        } else {
            LOG.debug("showActiveAccountNotFoundToastIfEligible/" + username + " PERSISTED_LOGGED_OUT_USERS is empty");
            ToastUtils.show(R.string.active_account_not_found, Toast.LENGTH_SHORT);
        }
    }

    /**
     * @return true if the default account is logged in, has no auth token, but still has a session key.
     */
    public static boolean isAccountMissingAuthToken() {
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();

        // All three must hold: the account is invalidated, has no auth token, yet still has a
        // session key.
        return account.isInvalidated()
               && TextUtils.isEmpty(account.getAccountInfo().getAuthToken())
               && !TextUtils.isEmpty(account.getAccountInfo().getSessionKey());
    }


}
