/*
 * Callbacks a presenter uses for the countdown, resend button and hosting activity.
 */
package auth2;

import com.evernote.ui.landing.LandingActivity;

public interface LandingView {


    void updateCountdown(int seconds);

    void showResendButton();

    void resetState();

    boolean isResendEnabled();

    LandingActivity getLandingActivity();
}
