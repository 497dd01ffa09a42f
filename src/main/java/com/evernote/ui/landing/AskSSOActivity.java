/*
 * Hosts AskSSOFragment and acts as its LandingActionHandler. Most handler methods do nothing or
 * return false or null. exitActivityOnSuccessfulLogin, which the fragment calls when the user is
 * done, finishes the activity. The screen opts out of PIN locking.
 */
package com.evernote.ui.landing;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.client.EvernoteSession;
import com.evernote.ui.BetterFragmentActivity;

/**
 * An extremely lightweight activity for the Ask Single Sign On Fragment.
 */
public class AskSSOActivity extends BetterFragmentActivity implements LandingActionHandler {

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "AskSSOActivity";
    }

    @Override
    public boolean launchResetPasswordWebActivity(String email, String tokenIn, int reqCode) {
        return false;
    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment fragment) {
    }

    @Override
    public void showGenericProgressDialog() {
    }

    @Override
    public void hideGenericProgressDialog() {
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams loginParams) {
    }

    @Override
    public void resetPasswordAction(String username, String password) {
    }

    @Override
    public void logoutAction() {
    }

    /**
     * The fragment calls this after the SSO web screen returns or after the user picks standard
     * sign-in, and either way the activity closes.
     */
    @Override
    public void exitActivityOnSuccessfulLogin() {
        finish();
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public boolean showErrorIfNoNetwork(int errorMessageResourceId) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would put a second copy into android.R.id.content.
        if (savedInstanceState == null) {
            AskSSOFragment<AskSSOActivity> fragment = new AskSSOFragment<>();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(android.R.id.content, fragment, "ASK_SSO_FRAGMENT_TAG");
            ft.commit();
        }
    }
}
