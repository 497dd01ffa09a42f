/*
 * First-stage pager listener for showLoginPage: once the outer adapter has created its items, it
 * picks a prefill username from the current page and switches the state fragment to the login or
 * WeChat login page. It then hands a LoginPageFragmentCallback to the state fragment and removes
 * itself from the outer adapter. The display flags stay in package-visible fields for that second
 * stage to read.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.StateFragment;

class LoginPageCallback implements EvernoteFragmentPagerAdapter.PagerListener {

    final LandingActivityV7 landingActivity;
    final boolean useWechat;
    final boolean showFooter;
    final boolean rememberLogin;
    final boolean showSocialLogin;
    final boolean showPasswordReset;

    LoginPageCallback(final LandingActivityV7 landingActivity,
                      boolean useWechat,
                      boolean showFooter,
                      boolean rememberLogin,
                      boolean showSocialLogin,
                      boolean showPasswordReset) {
        this.landingActivity = landingActivity;
        this.useWechat = useWechat;
        this.showFooter = showFooter;
        this.rememberLogin = rememberLogin;
        this.showSocialLogin = showSocialLogin;
        this.showPasswordReset = showPasswordReset;
    }

    @Override
    public void allItemsCreated() {
        // The prefill source depends on the current page: the phone number on the WeChat mobile
        // page, the email on the WeChat registration page, otherwise the username typed on the Bob
        // landing page. Example: leaving the WeChat mobile page with 555 typed carries 555 into
        // the login field.
        BaseAuthFragment currentFragment = landingActivity.getCurrentFragment();
        String prefillUsername;

        if (currentFragment instanceof WechatCreateWithMobileFragment) {
            prefillUsername = ((WechatCreateWithMobileFragment) currentFragment).getPhoneNumber();
        } else if (currentFragment instanceof RegistrationFragmentFromWechat) {
            prefillUsername = ((RegistrationFragmentFromWechat) currentFragment).getEmail();
        } else {
            BobLandingFragment bobLandingFragment = landingActivity.getBobLandingFragment();
            prefillUsername = bobLandingFragment.getEnteredUsername();
        }

        StateFragment fragment = landingActivity.getStateFragment();
        fragment.setPosition2(useWechat
                ? LandingActivityV7.LandingPagerAdapter.LOGIN_FROM_WECHAT_POSITION
                : LandingActivityV7.LandingPagerAdapter.LOGIN_POSITION);
        landingActivity.getStateFragment().setPageChangeListener(
                new LoginPageFragmentCallback(this, prefillUsername));                    //after the page is created, set up the UI elements of the login fragment
        // Clearing the adapter listener makes this callback run only once.
        landingActivity.pagerAdapter.setListener(null);
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }


}
