package contract;

import api.auth.ExpungeUserParam;

/**
 * The first step of the account deletion flow: the user names the account (IdentityCheckPresenter).
 */
public interface IdentityCheckView {

    String getIdentity();

    /** The account was found; the flow goes on with the request built for it. */
    void onIdentityVerified(String identity, ExpungeUserParam request);

    /** Shows the string resource in the dialog with the given id. */
    void showMessage(int messageId, int dialogId);
}
