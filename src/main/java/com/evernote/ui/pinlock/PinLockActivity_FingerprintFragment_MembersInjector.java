package com.evernote.ui.pinlock;

import cj.a;

import biometrics.BiometricsAuthenticatorAdapter;
import sh.b_2;

/**
 * Sets the fingerprint fragment's mFingerprintSubjectHolder from the value held by the constructor
 * argument.
 */
public final class PinLockActivity_FingerprintFragment_MembersInjector implements b_2<PinLockActivity.FingerprintFragment> {
  private final a<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider;

  public PinLockActivity_FingerprintFragment_MembersInjector(
          a<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider) {
    this.mFingerprintSubjectHolderProvider = mFingerprintSubjectHolderProvider;
  }

  public static b_2<PinLockActivity.FingerprintFragment> create(
          a<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider) {
    return new PinLockActivity_FingerprintFragment_MembersInjector(mFingerprintSubjectHolderProvider);
  }

  @Override
  public void injectMembers(PinLockActivity.FingerprintFragment instance) {
    // get() is called again on each injectMembers call, not once at construction.
    injectMFingerprintSubjectHolder(instance, mFingerprintSubjectHolderProvider.get());
  }

  public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment instance,
      BiometricsAuthenticatorAdapter mFingerprintSubjectHolder) {
    instance.mFingerprintSubjectHolder = mFingerprintSubjectHolder;
  }
}
