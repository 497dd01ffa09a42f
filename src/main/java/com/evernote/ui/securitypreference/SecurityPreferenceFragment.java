/*
 * Shows the security settings screen for the PIN lock and keeps its preferences in step with the
 * lock and fingerprint state. onCreate inflates the preferences, injects the biometrics helper,
 * wires the click and change listeners, and on first creation asks for the PIN through
 * PinLockActivity with request code 1 while a blackout view hides the page. The disable-PIN
 * preference either turns the lock off and leaves, or starts PinLockActivity with request code 2.
 * onActivityResult handles codes 1, 2 and 3, the last being the return from system security
 * settings, and onResume re-applies the enabled state and drops a fingerprint setting the device
 * can no longer support.
 */
package com.evernote.ui.securitypreference;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.VisibleForTesting;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.ui.pinlock.biometrics.BiometricsAuthenticator;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteListPreference;
import com.evernote.ui.EvernotePreference;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.EvernotePreferenceFragment;
import com.evernote.ui.pinlock.LockedActivityHider;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.ToastUtils;

import fragments.FragmentComponent;
import app.component.ComponentFinder;
import logging2.TagLogger;

public class SecurityPreferenceFragment extends EvernotePreferenceFragment {

    protected static final TagLogger log3 = TagLogger.forClass(SecurityPreferenceFragment.class);

    /**
     * Bound by key in setupPreferences and kept even after the fingerprint preference is removed
     * from the screen, so later calls on these fields still reach a real object.
     */
    private EvernotePreference disablePinPreference;
    private EvernotePreference setPinPreference;
    private EvernoteListPreference pinTimeoutPreference;
    private TwoStatePreference fingerprintPreference;

    /**
     * Created in onCreate and used to cover the page while the PIN prompt is open and to uncover
     * it afterwards.
     */
    protected LockedActivityHider lockedActivityHider;

    // Injected through the fragment component in onCreate.
    @VisibleForTesting
    public BiometricsAuthenticator biometricsHelper;

    /**
     * Returning false for PIN_TIMEOUT lets the list preference run its own click handling and open
     * its choices, while the other keys are reported as handled.
     */
    private final Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String key = preference.getKey();
            if ("PIN_TIMEOUT".equals(key)) {
                return false;
            } else if ("DISABLE_PIN".equals(key)) {
                disablePin();
            } else if ("SET_PIN".equals(key)) {
                launchPinLockActivity(false);
            }
            return true;
        }
    };

    /**
     * When the lock is on, it turns it off and leaves the screen at once; otherwise it starts the
     * PIN flow for a result, and case 2 of onActivityResult finishes the job.
     */
    private void disablePin() {
        if (PinLockHelper.isEnabled("SecurityPreferenceFragment/onPreferenceClick", true)) {
            PinLockHelper.disable(Evernote.getAppContext());
            ToastUtils.show(R.string.amsc_passcode_deactivated, Toast.LENGTH_SHORT);
            exitPinSettings();
        } else {
            launchPinLockActivity(true);
        }
    }

    private void setupPreferences() {
        disablePinPreference = (EvernotePreference) findPreference("DISABLE_PIN");
        setPinPreference = (EvernotePreference) findPreference("SET_PIN");
        fingerprintPreference = (TwoStatePreference) findPreference(PrefKeys.pinLockFingerprintEnabled.getKey());
        pinTimeoutPreference = (EvernoteListPreference) findPreference("PIN_TIMEOUT");

        disablePinPreference.setOnPreferenceClickListener(preferenceClickListener);
        setPinPreference.setOnPreferenceClickListener(preferenceClickListener);

        // Accounts without the fingerprint feature lose the toggle entirely, so no change listener
        // is ever attached for them.
        if (!ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.FINGERPRINT, getAccount())) {
            PreferenceScreen securityCategoryPref = (PreferenceScreen) findPreference("security");
            securityCategoryPref.removePreference(fingerprintPreference);
        } else {
            fingerprintPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // A TwoStatePreference reports its new value as a Boolean.
                    boolean enable = (boolean) newValue;

                    String error = null;

                    // Only enabling is checked: the secure lock screen is tested first, then
                    // enrolled fingerprints, so a device lacking both shows only the lock-screen
                    // message, and turning the toggle off always passes.
                    if (enable && !biometricsHelper.hasSecureLockScreen()) {
                        error = activity.getString(R.string.no_secure_lock_screen);
                    } else if (enable && !biometricsHelper.hasEnrolledFingerprints2()) {
                        error = activity.getString(R.string.no_fingerprint_enrolled_message);
                    }

                    if (error != null) {

                        SnackbarHelper.showSnackbarWithAction(getView(), error,
                                activity.getString(R.string.snackbar_settings),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Request code 3 brings the user back into case 3 of
                                        // onActivityResult, which turns fingerprint on if
                                        // biometrics became usable.
                                        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 3);
                                    }
                                });


                        Tracker.trackEvent("fingerprint", "missing_requirement", "blank");
                        // Returning false rejects the change, so the toggle stays off and nothing
                        // is stored.
                        return false;
                    }

                    SnackbarHelper.showSnackbarResOn(getView(), enable ? R.string.snackbar_fingerprint_enabled : R.string.snackbar_fingerprint_disabled, -1);
                    if (enable) {
                        // onErrorComplete turns a failed key creation into a normal completion, so
                        // the subscription never reports an error and the toggle stays on either
                        // way.
                        biometricsHelper.createNewSecretKey().onErrorComplete().subscribe();
                        Tracker.trackEvent("fingerprint", "enabled", "manually");
                    } else {
                        Tracker.trackEvent("fingerprint", "disabled", "manually");
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The set-PIN, fingerprint and timeout options only make sense with an active lock, so they
     * are greyed out when it is off; DISABLE_PIN stays usable because it is the on/off switch.
     */
    private void refreshEnabledState() {
        if (PinLockHelper.isEnabled("SecurityPreferenceFragment/refreshActiveState", true)) {
            setPinPreference.setEnabled(true);
            fingerprintPreference.setEnabled(true);
            pinTimeoutPreference.setEnabled(true);
        } else {
            setPinPreference.setEnabled(false);
            fingerprintPreference.setEnabled(false);
            pinTimeoutPreference.setEnabled(false);
        }
    }

    /**
     * With background true the result comes back under request code 2; otherwise the activity is
     * started without waiting for a result.
     */
    private void launchPinLockActivity(boolean background) {
        Intent intent = new Intent();
        intent.setClass(Evernote.getAppContext(), PinLockActivity.class);
        intent.putExtra("MODE", 2);
        if (background) {
            startActivityForResult(intent, 2);
        } else {
            startActivity(intent);
        }
    }

    /**
     * Finishes this activity and returns back to previous Settings activity
     */
    protected void exitPinSettings() {
        // Copied to a local so one null check covers the rest of the method.
        EvernotePreferenceActivity activity = this.activity;
        if (activity != null) {
            activity.onBackPressed();
            // The blackout view is removed only on API 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LockedActivityHider lockedActivityHider = this.lockedActivityHider;
                if (lockedActivityHider != null) {
                    lockedActivityHider.removeBlackoutView();
                }
            }
        }
    }

    /**
     * Handles the results of the PIN lock screens and of the system security settings.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log3.debug("onActivityResult - resultCode = " + resultCode + "; requestCode = " + requestCode);
        switch (requestCode) {
            // Code 1 is the PIN prompt from onCreate: cancelling it or deactivating the lock there
            // both leave the screen, and only a plain success uncovers the page.
            case 1: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    exitPinSettings();
                } else if ((data != null) && data.getBooleanExtra("RESULT_PINLOCK_DEACTIVATED", false)) {
                    exitPinSettings();
                } else {
                    lockedActivityHider.removeBlackoutView();
                }
                break;
            }
            // Code 2 follows the disable-PIN click when the lock was off; on success the title
            // switches to the close-passcode text and fingerprint is turned on if biometrics are
            // ready.
            case 2: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    exitPinSettings();
                } else {
                    disablePinPreference.setTitle(getString(R.string.amsc_close_pass_code_title));
                    syncFingerprintState();
                    if (PrefKeys.pinLockFingerprintEnabled.getValue()) {
                        Tracker.trackEvent("fingerprint", "enabled", "automatically");
                    }
                }
                break;
            }
            case 3 : {
                syncFingerprintState();
                if (PrefKeys.pinLockFingerprintEnabled.getValue()) {
                    Tracker.trackEvent("fingerprint", "enabled", "manually_after_settings");
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_security);

        // Injection sets biometricsHelper, which the fingerprint listener and onResume read.
        ComponentFinder.INSTANCE.getFromContext(getActivity(), FragmentComponent.class).inject(this);

        // Needs the activity, so it is built after super.onCreate has attached the fragment.
        lockedActivityHider = new LockedActivityHider(activity);

        setupPreferences();

        // A saved state means the fragment is being recreated, so the PIN prompt and tracking run
        // only on first creation.
        if (savedInstanceState == null) {
            Tracker.trackEventWithValue("settings", "account", "setup_pin", 0L);

            Tracker.trackStatusEvent("fingerprint", "support",
                    ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.FINGERPRINT, getAccount()) ? "yes" : "no",
                    0L);

            if (PinLockHelper.isEnabled("SecurityPreferenceFragment/onCreate", true)) {
                launchPinLockSetup();

                // put the blackout view to hide abstract/security settings page contents before resultcode is available when back from PinLockActivity
                lockedActivityHider.addBlackoutView();
            } else {
                disablePinPreference.setTitle(getString(R.string.amsc_open_pass_code_title));
            }
        }
    }

    private void launchPinLockSetup() {
        Intent intent = new Intent();
        intent.setClass(Evernote.getAppContext(), PinLockActivity.class);
        intent.putExtra("MODE", 1);
        startActivityForResult(intent, 1);
    }

    /**
     * The lock status may have changed while this screen was hidden, so
     * the preference page is updated to reflect that status.
     */
    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/editPasscodeSettings");

        refreshEnabledState();

        // If biometrics were torn down while this screen was hidden, the stored flag and the
        // toggle are both cleared so they never claim an unusable fingerprint unlock.
        if (!biometricsHelper.isSetup() && PrefKeys.pinLockFingerprintEnabled.getValue()) {
            PrefKeys.pinLockFingerprintEnabled.setValue(false);
            fingerprintPreference.setChecked(false);
        }
    }

    /**
     * Only ever turns fingerprint on; when biometrics are not set up it leaves the stored value
     * untouched.
     */
    private void syncFingerprintState() {
        if (biometricsHelper.isSetup()) {
            PrefKeys.pinLockFingerprintEnabled.setValue(true);
            fingerprintPreference.setChecked(true);
        }
    }
}
