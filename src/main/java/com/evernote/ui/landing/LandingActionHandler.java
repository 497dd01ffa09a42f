/*
 * Actions a host activity offers its sign-in fragments: progress and network-error display, login,
 * logout, password reset, switching fragments by tag, exiting after a successful login, and
 * recording which fragment is current.
 */
package com.evernote.ui.landing;

import com.evernote.client.EvernoteSession;

// Interface for callbacks to Activity
public interface LandingActionHandler {
    void showGenericProgressDialog();
    void hideGenericProgressDialog();
    boolean showErrorIfNoNetwork(int errorMessageId);
    void loginAction(EvernoteSession.LoginParams params);
    void logoutAction();
    String getLoginTag();
    String getRegistrationTag();
    void resetPasswordAction(String username, String email);
    boolean launchResetPasswordWebActivity(final String business, final String username, final int requestCode);
    void exitActivityOnSuccessfulLogin();
    boolean showFragment(String tag);
    void setCurrentFragment(BaseAuthFragment currentFgmt);
}
