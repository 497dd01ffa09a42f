package com.evernote.ui.pinlock;

import cj.a;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.landing.LandingActivityMembersInjector;

import logger.ReleaseType;
import sh.b_2;

/**
 * Injects three fields of PinLockActivity. The first two are set through
 * LandingActivityMembersInjector's static methods.
 */
public final class PinLockActivity_MembersInjector implements b_2<PinLockActivity> {
  private final a<PluralFormatter> mPlurrProvider;

  private final a<ReleaseType> mReleaseTypeProvider;

  private final a<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;

  public PinLockActivity_MembersInjector(a<PluralFormatter> mPlurrProvider,
      a<ReleaseType> mReleaseTypeProvider,
      a<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  public static b_2<PinLockActivity> create(
      a<PluralFormatter> mPlurrProvider, a<ReleaseType> mReleaseTypeProvider,
      a<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    return new PinLockActivity_MembersInjector(
        mPlurrProvider, mReleaseTypeProvider, mBiometricsAuthenticatorProvider);
  }

  @Override
  public void injectMembers(PinLockActivity instance) {
    // Each value is fetched with get() once per call, in this order.
    LandingActivityMembersInjector.injectPlurr(instance, mPlurrProvider.get());
    LandingActivityMembersInjector.injectReleaseType(instance, mReleaseTypeProvider.get());
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  public static void injectMBiometricsAuthenticator(PinLockActivity instance,
      BiometricsAuthenticator mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
