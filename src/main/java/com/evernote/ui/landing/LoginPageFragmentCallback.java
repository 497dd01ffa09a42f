/*
 * Second-stage listener that fills in the login page once the state fragment's pages exist. The
 * WeChat login page gets its WeChat views and the normal login page gets username focus. Both then
 * receive the prefill username and the footer, remember-login, social-login and password-reset
 * flags from the first stage.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class LoginPageFragmentCallback implements EvernoteFragmentPagerAdapter.PagerListener {

    final LoginPageCallback callback;
    final String prefillUsername;

    LoginPageFragmentCallback(final LoginPageCallback callback,
                              String prefillUsername) {
        this.callback = callback;
        this.prefillUsername = prefillUsername;
    }

    @Override
    public void allItemsCreated() {
        LoginFragmentV7 fragment;
        if (callback.useWechat) {
            LoginFragmentFromWechat fragmentWechat = callback.landingActivity.getLoginFragmentFromWechat();
            fragmentWechat.setupWechatViews();
            fragment = fragmentWechat;
        } else {
            fragment = callback.landingActivity.getLoginFragment();
            fragment.focusUsername();
        }

        fragment.setPrefillUsername(prefillUsername);
        fragment.setFooterVisible(callback.showFooter);
        fragment.setRememberLogin(callback.rememberLogin);
        fragment.setShowSocialLogin(callback.showSocialLogin);
        fragment.setShowPasswordReset(callback.showPasswordReset);
        // Removes itself so that later page creation does not repeat this setup.
        callback.landingActivity.getStateFragment().setPageChangeListener(null);
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }
}
