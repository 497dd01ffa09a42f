/*
 * Dagger members injector for PinLockActivity that fills three fields in a fixed order: plural
 * formatter and release type through LandingActivityMembersInjector's static setters, then the
 * biometrics authenticator through this class's own setter.
 */
package com.evernote.ui.pinlock;

import javax.inject.Provider;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.landing.LandingActivityMembersInjector;

import logger.ReleaseType;
import dagger.MembersInjector;

public final class PinLockActivity_MembersInjector implements MembersInjector<PinLockActivity> {
  private final Provider<PluralFormatter> mPlurrProvider;

  private final Provider<ReleaseType> mReleaseTypeProvider;

  private final Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider;

  public PinLockActivity_MembersInjector(Provider<PluralFormatter> mPlurrProvider,
      Provider<ReleaseType> mReleaseTypeProvider,
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    this.mPlurrProvider = mPlurrProvider;
    this.mReleaseTypeProvider = mReleaseTypeProvider;
    this.mBiometricsAuthenticatorProvider = mBiometricsAuthenticatorProvider;
  }

  public static MembersInjector<PinLockActivity> create(
      Provider<PluralFormatter> mPlurrProvider, Provider<ReleaseType> mReleaseTypeProvider,
      Provider<BiometricsAuthenticator> mBiometricsAuthenticatorProvider) {
    return new PinLockActivity_MembersInjector(
        mPlurrProvider, mReleaseTypeProvider, mBiometricsAuthenticatorProvider);
  }

  @Override
  public void injectMembers(PinLockActivity instance) {
    // Each provider is asked once per injectMembers call; the shared setters from
    // LandingActivityMembersInjector are reused rather than assigning those fields here.
    LandingActivityMembersInjector.injectPlurr(instance, mPlurrProvider.get());
    LandingActivityMembersInjector.injectReleaseType(instance, mReleaseTypeProvider.get());
    injectMBiometricsAuthenticator(instance, mBiometricsAuthenticatorProvider.get());
  }

  /**
   * Public and static, so other generated code can set the authenticator without building an
   * injector.
   */
  public static void injectMBiometricsAuthenticator(PinLockActivity instance,
      BiometricsAuthenticator mBiometricsAuthenticator) {
    instance.mBiometricsAuthenticator = mBiometricsAuthenticator;
  }
}
