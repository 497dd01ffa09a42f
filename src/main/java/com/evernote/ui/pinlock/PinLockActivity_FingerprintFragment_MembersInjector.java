/*
 * Dagger members injector that sets the biometrics adapter field on
 * PinLockActivity.FingerprintFragment.
 */
package com.evernote.ui.pinlock;

import javax.inject.Provider;

import fingerprint.BiometricsAuthenticatorAdapter;
import dagger.MembersInjector;

public final class PinLockActivity_FingerprintFragment_MembersInjector implements MembersInjector<PinLockActivity.FingerprintFragment> {
  private final Provider<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider;

  public PinLockActivity_FingerprintFragment_MembersInjector(
          Provider<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider) {
    this.mFingerprintSubjectHolderProvider = mFingerprintSubjectHolderProvider;
  }

  public static MembersInjector<PinLockActivity.FingerprintFragment> create(
          Provider<BiometricsAuthenticatorAdapter> mFingerprintSubjectHolderProvider) {
    return new PinLockActivity_FingerprintFragment_MembersInjector(mFingerprintSubjectHolderProvider);
  }

  @Override
  public void injectMembers(PinLockActivity.FingerprintFragment instance) {
    // Pulls a value from the provider on each injection, so any reuse depends on the provider's
    // own scoping; the static setter lets other code assign the same field directly.
    injectMFingerprintSubjectHolder(instance, mFingerprintSubjectHolderProvider.get());
  }

  public static void injectMFingerprintSubjectHolder(PinLockActivity.FingerprintFragment instance,
      BiometricsAuthenticatorAdapter mFingerprintSubjectHolder) {
    instance.mFingerprintSubjectHolder = mFingerprintSubjectHolder;
  }
}
