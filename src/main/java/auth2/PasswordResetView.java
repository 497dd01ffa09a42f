/*
 * Password-reset view adding phone verification, credentials, messages and two-factor prompts to
 * LandingView.
 */
package auth2;

public interface PasswordResetView extends LandingView {

    void showPhoneVerification(String phone, boolean isPhoneNumber, String email);

    void showCredentials(String verification, String errorMessage);

    void showMessageRes(int msgId);

    void showErrorMessage(String message);

    void showTwoFactor(boolean twoFactor);
}
