/*
 * Dependency-injection helper that fills two fields of a LandingActivity. It holds one Provider
 * per dependency. On every call, injectMembers asks each provider for a value and stores it
 * through the static inject methods, which can also be called directly to set a single field.
 * create is a factory equivalent to the constructor.
 */
package com.evernote.ui.landing;

import javax.inject.Provider;

import com.evernote.android.plurals.PluralFormatter;
import logger.ReleaseType;
import dagger.MembersInjector;

public final class LandingActivityMembersInjector implements MembersInjector<LandingActivity> {
    private final Provider<PluralFormatter> mPlurrProvider;

    private final Provider<ReleaseType> mReleaseTypeProvider;

    public LandingActivityMembersInjector(Provider<PluralFormatter> mPlurrProvider,
            Provider<ReleaseType> mReleaseTypeProvider) {
        this.mPlurrProvider = mPlurrProvider;
        this.mReleaseTypeProvider = mReleaseTypeProvider;
    }

    public static MembersInjector<LandingActivity> create(Provider<PluralFormatter> mPlurrProvider,
            Provider<ReleaseType> mReleaseTypeProvider) {
        return new LandingActivityMembersInjector(mPlurrProvider, mReleaseTypeProvider);
    }

    @Override
    public void injectMembers(LandingActivity instance) {
        injectPlurr(instance, mPlurrProvider.get());
        injectReleaseType(instance, mReleaseTypeProvider.get());
    }

    public static void injectPlurr(LandingActivity instance, PluralFormatter plurr) {
        instance.mPlurr = plurr;
    }

    public static void injectReleaseType(LandingActivity instance, ReleaseType releaseType) {
        instance.mReleaseType = releaseType;
    }
}
