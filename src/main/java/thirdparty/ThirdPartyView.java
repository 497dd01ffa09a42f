package thirdparty;

import api.auth.ExpungeUserParam;

/**
 * The account-deletion screen, as its presenter (ExpungeUserPresenter) sees it.
 */
public interface ThirdPartyView {

    void setNickName(String nickName);

    void setUserName(String userName);

    /** Shows the string resource in the dialog with the given id. */
    void showDialogWithMessage(int messageId, int dialogId);

    /** The identity and one-time-password data the deletion is sent with. */
    ExpungeUserParam getExpungeParam();
}
