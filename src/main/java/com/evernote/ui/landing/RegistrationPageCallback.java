/*
 * First-stage listener for showRegistrationPage: once the outer adapter's items exist, it selects
 * inner REGISTRATION_POSITION (0) or REGISTRATION_FROM_WECHAT_POSITION (5), passes a
 * RegistrationPageFragmentCallback to the state fragment and removes itself from the outer
 * adapter.
 */
package com.evernote.ui.landing;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;

class RegistrationPageCallback implements EvernoteFragmentPagerAdapter.PagerListener {
    final LandingActivityV7 landingActivity;
    /**
     * Also read by the second stage to choose between the WeChat and the normal registration
     * fragment.
     */
    final boolean fromWechat;


    RegistrationPageCallback(final LandingActivityV7 landingActivity, boolean fromWechat) {
        this.landingActivity = landingActivity;
        this.fromWechat = fromWechat;
    }

    @Override
    public void allItemsCreated() {
        int pageIndex = fromWechat
                ? LandingActivityV7.LandingPagerAdapter.REGISTRATION_FROM_WECHAT_POSITION
                : LandingActivityV7.LandingPagerAdapter.REGISTRATION_POSITION;
        landingActivity.getStateFragment().setPosition2(pageIndex);
        landingActivity.getStateFragment().setPageChangeListener(
                new RegistrationPageFragmentCallback(this));
        landingActivity.pagerAdapter.setListener(null);
    }

    @Override
    public void allItemsInstantiated() {

    }

    @Override
    public void itemInstantiated(int position, Fragment fragment) {

    }
}
