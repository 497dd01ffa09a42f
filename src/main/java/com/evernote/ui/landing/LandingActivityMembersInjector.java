package com.evernote.ui.landing;

import com.evernote.android.plurals.PluralFormatter;
import logger.ReleaseType;

/**
 * Static setters that assign the formatter and release-type fields on LandingActivity.
 */
public final class LandingActivityMembersInjector implements sh.b_2<LandingActivity> {
    public static void injectPlurr(LandingActivity instance, PluralFormatter plurr) {
        instance.mPlurr = plurr;
    }

    public static void injectReleaseType(LandingActivity instance, ReleaseType releaseType) {
        instance.mReleaseType = releaseType;
    }
}
