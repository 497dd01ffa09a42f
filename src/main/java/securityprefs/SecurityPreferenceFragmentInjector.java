package securityprefs;

import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.ui.securitypreference.SecurityPreferenceFragment;

/**
 * Static setter that assigns the biometrics authenticator field on SecurityPreferenceFragment.
 */
public final class SecurityPreferenceFragmentInjector {
  public static void injectBiometricsHelper(SecurityPreferenceFragment instance,
      BiometricsAuthenticator biometricsHelper) {
    instance.biometricsHelper = biometricsHelper;
  }
}
