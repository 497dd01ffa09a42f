/*
 * Second-stage listener that prepares the registration page once the state fragment's pages exist.
 * Both branches copy the username typed on the Bob landing page; the WeChat form then focuses its
 * input, and the normal form focuses its password field.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPageFragmentCallback implements EvernoteFragmentPagerAdapter.PagerListener {

    final RegistrationPageCallback callback;

    RegistrationPageFragmentCallback(final RegistrationPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void allItemsCreated() {
        if (callback.fromWechat) {
            RegistrationFragmentFromWechat fragment = callback.landingActivity.getRegistrationFragmentFromWechat();
            String prefillUsername = callback.landingActivity.getBobLandingFragment().getEnteredUsername();
            fragment.setPrefillUsername(prefillUsername);
            fragment.focusInput();
            // Each branch removes this listener from the state fragment so that the setup runs
            // only once.
            callback.landingActivity.getStateFragment().setPageChangeListener(null);
        } else {
            final RegistrationFragment fragment = callback.landingActivity.getRegistrationFragment();
            String prefillUsername = callback.landingActivity.getBobLandingFragment().getEnteredUsername();
            fragment.setPrefillUsername(prefillUsername);
            fragment.focusPasswordField();
            callback.landingActivity.getStateFragment().setPageChangeListener(null);
        }
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }
}
