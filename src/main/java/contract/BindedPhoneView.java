package contract;

import api.auth.OneTimePasswordParam;

/**
 * The bound-phone step of the account deletion flow: a one-time code sent to the phone
 * (OneTimePasswordPresenter).
 */
public interface BindedPhoneView {

    String getCode();

    String getPhoneNumber();

    /** The code was sent to the phone. */
    void onCodeRequested();

    /** The code was accepted. */
    void onCodeVerified(OneTimePasswordParam request);

    /** Shows the string resource in the dialog with the given id. */
    void showMessage(int messageId, int dialogId);
}
