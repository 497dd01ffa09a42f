/*
 * Re-authenticates the user before an expunge. verify() checks the network and validates the
 * username and password from the view. It then finds the stored account the username belongs to
 * and enqueues a service intent carrying the login parameters and that account's id. verify()
 * returns once the intent is enqueued and handles no result itself.
 */
package app.expunge;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.evernote.R;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;

import contract.PasswordVerifyPresenter;
import contract.PasswordVerifyView;

public class ReauthPresenter implements PasswordVerifyPresenter {
    private Context context;

    private PasswordVerifyView view;

    public ReauthPresenter(Context context, PasswordVerifyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void verify() {
        if (AppHelper.isNetworkUnreachable(context)) {
            view.showMessage(R.string.error_network_unavailable, 5);
            return;
        }

        // Zero means the username passed. Each validation result other than VALID maps to its own
        // message. A null username gets the invalid-username message without calling the
        // validator.
        int error = 0;

        String username = view.getUsername();
        String password;

        if (username != null) {
            switch (AppHelper.validateUsername(username)) {
                case VALID:
                    break;
                case INVALID_EMAIL:
                    error = R.string.invalid_email_address_error;
                    break;

                case INVALID_USERNAME:
                    error = R.string.invalid_username_error;
                    break;

                default:
                    error = R.string.identity_invalid_input_error;
            }
        } else {
            error = R.string.invalid_username_error;
        }

        if (error != 0) {
            view.showMessage(error, 5);
            return;
        }

        password = view.getPassword();
        // check password's validity
        if (AppHelper.validatePassword(password, password) != AppHelper.PasswordValidation.VALID) {
            view.showMessage(R.string.expunge_invalid_password_message, 5);
            return;
        }

        final EvernoteSession.LoginParams params = new EvernoteSession.LoginParams()
                .setUsername(username).setPassword(password);

        // Receives the first account in getAllAccounts order that matches; later accounts are not
        // examined.
        Account2 bestMatch = null;

        // an account matches on either username, or on the last three characters of its enhanced username
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            final String enu = account.getAccountInfo().getEnhancedUsername();

            // A match on the primary or alternate username wins immediately. The suffix test below
            // is tried only for accounts that did not match here.
            if (TextUtils.equals(account.getAccountInfo().getUsername(), params.username) ||
                    TextUtils.equals(account.getAccountInfo().getAlternateUsername(), params.username)) {
                bestMatch = account;
                break;
            }

            // Enhanced usernames shorter than three characters are skipped so the substring call
            // below stays in range.
            if (TextUtils.isEmpty(enu) || enu.length() < 3) {
                continue;
            }

            // Example: an enhanced username "abcxyz" contributes "xyz", so an input of "userxyz"
            // selects this account even though the full names differ.
            if (params.username != null && params.username.endsWith(enu.substring(enu.length() - 3))) {
                bestMatch = account;
                break;
            }
        }

        // When no stored account matches, no intent is sent.
        if (bestMatch == null) {
            view.showMessage(R.string.reauth_no_matching_account, 6);
            return;
        }

        Intent intent = new Intent("com.obnevio.scannable.action.REAUTHENTICATE_FOR_EXPUNGE_USER");
        intent.putExtra("clear_prefs", false);
        intent.putExtra("userid", bestMatch.getId());
        params.addToIntent(intent);
        intent.putExtra("port", 0);

        EvernoteService.enqueueIntent(intent);
    }
}
