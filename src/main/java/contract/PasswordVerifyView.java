package contract;

/**
 * The password step of the account deletion flow, as its presenter (ReauthPresenter) sees it.
 */
public interface PasswordVerifyView {

    String getUsername();

    String getPassword();

    /** Shows the string resource in the dialog with the given id. */
    void showMessage(int messageId, int dialogId);
}
