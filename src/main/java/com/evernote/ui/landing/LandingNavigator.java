/*
 * Navigation between landing pages: registration, login with display flags, and two mobile-number
 * sign-up pages.
 */
package com.evernote.ui.landing;

public interface LandingNavigator {

    void showRegistrationPage(boolean onboarding);
    void showLoginPage(boolean showTop, boolean clearPage, boolean passGestureIn, boolean setLoginBanner, boolean refreshLastUser);

    void showWechatCreateWithMobilePage();

    void showMobilePage();


}
