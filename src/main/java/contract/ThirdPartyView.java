package contract;

/**
 * The third-party sign-in bindings of the account (ThirdPartyBindingPresenter).
 */
public interface ThirdPartyView {

    void showAppleNickname(String nickname);

    void showWeixinNickname(String nickname);

    /** The platform whose binding is to be removed. */
    String getUnbindPlatform();

    /** Shows the string resource in the dialog with the given id. */
    void showMessage(int messageId, int dialogId);
}
