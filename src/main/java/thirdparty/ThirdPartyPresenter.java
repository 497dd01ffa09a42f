package thirdparty;

public interface ThirdPartyPresenter {

    /** Loads the user's nickname and user name into the view. */
    void requestUserInfo(int userId);

    /** Deletes the account with the view's expunge parameters. */
    void expungeUser();
}
