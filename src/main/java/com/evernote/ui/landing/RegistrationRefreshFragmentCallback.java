/*
 * Second-stage listener that, once the state fragment's pages exist, passes the registration
 * fragment and the stored values to applyPrefillEmail, which calls fragmentWillBeShown with shown;
 * it then removes itself from the state fragment.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationRefreshFragmentCallback implements EvernoteFragmentPagerAdapter.PagerListener {

    final RegistrationRefreshCallback callback;

    RegistrationRefreshFragmentCallback(final RegistrationRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void allItemsCreated() {
        final LandingActivityV7 activity = callback.landingActivity;
        final RegistrationFragment fragment = activity.getRegistrationFragment();
        activity.applyPrefillEmail(fragment, callback.flag, callback.shown, false, 0);
        callback.landingActivity.getStateFragment().setPageChangeListener(null);
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }
}
