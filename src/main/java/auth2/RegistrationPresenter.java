/*
 * Validates three registration entries one after another, then checks the network. If everything
 * passes it shows progress, saves the entries to preferences and asks the landing activity for
 * registration URLs. Any failure stops early with a message on the view, which must implement
 * ProgressLandingView.
 */
package auth2;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.AccountVerificationHelper;

/**
 * Registration presenter for the landing activity.
 *
 * @param <T> Landing view type.
 */
public class RegistrationPresenter<T extends LandingView> extends CountdownPresenter {

    public RegistrationPresenter(LandingView view) {
        super(view);
    }

    /**
     * Attempt registration. If validation fails a message is shown.
     */
    public void register(String entry1, String entry2, String entry3) {
        // Each failed validation calls showMessage with null and returns before the network check
        // or any preference write.
        if (!AccountVerificationHelper.validateAccountInput(entry1, getView().getLandingActivity())) {
            ((ProgressLandingView) getView()).showMessage(null);
            return;
        }

        if (!AccountVerificationHelper.validatePhoneInput(entry2, getView().getLandingActivity())) {
            ((ProgressLandingView) getView()).showMessage(null);
            return;
        }

        if (!AccountVerificationHelper.validatePassword(entry3, getView().getLandingActivity())) {
            ((ProgressLandingView) getView()).showMessage(null);
            return;
        }

        // When offline, the offline message is shown and nothing is stored.
        if (AppHelper.isNetworkUnreachable(getView().getLandingActivity())) {
            ((ProgressLandingView) getView()).showMessage(getView().getLandingActivity().getString(R.string.offline));
            return;
        }

        ((ProgressLandingView) getView()).showGenericProgressDialog();
        // set all input preferences
        PrefKeys.regPrefAttemptedEmail.setValue(entry1);
        // entry1 is saved under both the email and mobile keys, entry2 under the OTP key and
        // entry3 under the password key, and the one-click flag is cleared.
        PrefKeys.regPrefAttemptedMobile.setValue(entry1);
        PrefKeys.regPrefAttemptedOtp.setValue(entry2);
        PrefKeys.regPrefAttemptedPass.setValue(entry3);
        PrefKeys.regPrefOneClick.setValue(false);

        getView().getLandingActivity().requestRegistrationUrls();
    }

}
