/*
 * Connects the app to the Android account framework as its account authenticator. Adding an
 * account answers with an intent that opens the landing screen. Removing one queues a log-out
 * intent for the matching internal account, then allows the removal. An oauth-type token request
 * does not return a token. It returns an intent for a web screen that hands the current session
 * token to the service and redirects to a caller-supplied URL, but only after that URL's host has
 * been checked against the session's service host. The other callbacks return fixed answers, null,
 * or throw.
 */
package com.evernote.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.WebActivity;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.ServiceLocator;

/**
 * Callbacks answer with a Bundle keyed by AccountManager constants: KEY_INTENT tells the caller to
 * launch a screen, and KEY_ERROR_CODE with KEY_ERROR_MESSAGE report a failure.
 */
class EvernoteAuthenticator extends AbstractAccountAuthenticator {

    /**
     * Used to build intents, resolve string resources and obtain the system AccountManager.
     */
    private final Context context;

    public EvernoteAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Log.v("Authenticator", "addAccount()");

        final Bundle result = new Bundle();
        final Intent intent = new Intent(context, LandingActivityV7.class);
        // The response travels inside the intent so the landing screen can hand the result back to
        // the caller that asked for the account.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        result.putParcelable(AccountManager.KEY_INTENT, intent);

        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        Log.v("Authenticator", "confirmCredentials()");
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.v("Authenticator", "editProperties()");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAccountRemovalAllowed(AccountAuthenticatorResponse response, Account account) throws NetworkErrorException {
        AccountManager2 accountManager = ServiceLocator.accountManager();
        AccountManager am = AccountManager.get(context);
        // The system Account carries the internal user id only as user data, parsed to an int for
        // the lookup; without that entry no log-out is queued.
        String userId = am.getUserData(account, "userId");
        Account2 account2 = userId != null ? accountManager.getAccountById(Integer.valueOf(userId)) : null;
        if (account2 != null) {
            Intent intent = new Intent();
            intent.setAction("com.obnevio.scannable.action.LOG_OUT");
            accountManager.putAccountIntentExtra(intent, account2);
            // The log-out is handed to the background service instead of running here, and removal
            // is allowed whether or not a matching account was found.
            EvernoteService.enqueueIntent(intent);
        }
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Log.v("Authenticator", "getAuthToken()");

        Bundle result = new Bundle();

        try {
            AccountManager2 accountManager = ServiceLocator.accountManager();
            // The token comes from the active or default internal account, not from the Account
            // argument.
            Account2 act = accountManager.getActiveOrDefault();
            EvernoteSession session = EvernoteService.getSessionForAccount(act);

            if ("com.evernote.oauth".equals(authTokenType)) {
                String authToken = session.getAuthenticationToken();
                String url = options.getString("auth_url", null);
                String setAuthTokenUrl = act.getAccountInfo().getServiceUrl() + "/setAuthToken?auth=" + Uri.encode(authToken) + "&redirect=" + Uri.encode(url);
                //check to see if the URL passed in is on the same host as the current service.
                if (!Uri.parse(url).getHost().equals(Uri.parse(session.getServiceUrl()).getHost())) {
                    // Only an error is returned for a foreign host; no intent is added, so no page
                    // carrying the token is opened.
                    result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
                    result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.oauth_evilhost));
                    //we've set errors on the bundle, bail out so clients can see error response.
                    return result;

                }
                Intent intent = WebActivity.createPlainIntent(context, Uri.parse(setAuthTokenUrl));
                intent.setAction("com.evernote.DUMMY_ACTION");
                intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
                // All caller options, auth_url included, are copied onto the intent as extras.
                intent.putExtras(options);
                result.putParcelable(AccountManager.KEY_INTENT, intent);
            } else if (!"com.evernote.xauth".equals(authTokenType)) {
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, context.getString(R.string.token_invalid));
            }
        } catch (Exception e) {
            // A missing auth_url, a URL without a host, or any other failure ends here, and the
            // bundle is returned with an error code.
            Log.e("Authenticator", "failed parsing url for oauth", e);
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_ARGUMENTS);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "failed parsing url for oauth");
        }

        return result;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.v("Authenticator", "getAuthTokenLabel()");
        // The same label is returned for every token type.
        return context.getString(R.string.evernote);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Log.v("Authenticator", "hasFeatures()");
        Bundle result = new Bundle();
        // Reports no features, whatever is asked.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Log.v("Authenticator", "updateCredentials()");
        return null;
    }
}
