/*
 * First-stage listener queued by navigateToRegistration: once the outer items exist, it selects
 * inner page 0, registration, and hands a RegistrationRefreshFragmentCallback to the state
 * fragment. It then removes itself from the outer adapter, keeping flag and shown for the second
 * stage.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationRefreshCallback implements EvernoteFragmentPagerAdapter.PagerListener {

    final LandingActivityV7 landingActivity;
    final boolean flag;
    final Boolean shown;

    RegistrationRefreshCallback(final LandingActivityV7 landingActivity,
                                boolean flag,
                                Boolean shown) {
        this.landingActivity = landingActivity;
        this.flag = flag;
        this.shown = shown;
    }

    @Override
    public void allItemsCreated() {
        landingActivity.getStateFragment().setPosition2(LandingActivityV7.LandingPagerAdapter.REGISTRATION_POSITION);
        landingActivity.getStateFragment().setPageChangeListener(new RegistrationRefreshFragmentCallback(this));
        landingActivity.pagerAdapter.setListener(null);
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }
}
