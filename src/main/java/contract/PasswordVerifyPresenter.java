package contract;

public interface PasswordVerifyPresenter {

    /** Checks the user name and password the view holds. */
    void verify();
}
