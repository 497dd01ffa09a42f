package com.obnevio.scannable;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;

/**
 * Static setter that assigns the biometrics authenticator on MagicPassCodeActivity.
 */
public final class MagicPassCodeActivity_MembersInjector {
  public static void injectBiometricsHelper(MagicPassCodeActivity instance,
      BiometricsAuthenticator biometricHelper) {
    instance.setBiometricHelper(biometricHelper);
  }
}
