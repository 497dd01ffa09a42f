package contract;

public interface AccountVerifyPresenter {

    /** Checks the account the view names. */
    void verify();
}
