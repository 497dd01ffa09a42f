package contract;

public interface BindedPhonePresenter {

    /** Sends a one-time code to the phone number the view holds. */
    void sendCode();

    /** Checks the code the view holds. */
    void verifyCode();
}
