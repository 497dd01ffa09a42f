/*
 * Drives password reset on the landing screen. checkIdentity first looks up what the user typed.
 * It then sends a code to an email address through the account validator or asks the view for
 * phone verification. verifyCaptcha checks the code and tells the view whether two-factor is
 * needed. resetPassword submits the final request and reports the result through the activity's
 * dialog. Network work runs on an IO thread with results on the main thread, and most paths end by
 * hiding the activity's progress dialog. The countdown comes from CountdownPresenter, and the view
 * must also implement PasswordResetView for the casts to succeed.
 */
package auth2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.AccountInputValidator;
import com.evernote.util.AccountVerificationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import api.auth.AuthErrorCode;
import api.auth.IdentityStatus;
import api.auth.IdentityType;
import api.auth.LoginIdentity;
import api.auth.LoginIdentityInfo;
import api.auth.LoginInfo;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Presenter for resetting the password.
 */
public class PasswordResetPresenter extends CountdownPresenter {
    /**
     * A separate logger tagged with this class; the inherited LOG keeps the parent's tag.
     */
    protected final static TagLogger LOG20 = TagLogger.forTag(PasswordResetPresenter.class.getSimpleName());

    /**
     * Used only by checkIdentity.
     */
    IdentityLookup lookup = new IdentityLookup();

    public PasswordResetPresenter(LandingView view) {
        super(view);
    }

    /**
     * Maps the first server error code to a message string, and falls back to the generic reset
     * error when no errors key or no known code is present. Codes are compared exactly except the
     * weak-password case, which matches any code containing "password.too.weak" and also records a
     * tracking event.
     */
    private String errorMessage(JSONObject responseJsonObj) {
        if (!responseJsonObj.has("errors")) {
            return getView().getLandingActivity().getString(R.string.reset_password_error_generic);
        }
        JSONArray webServiceErrors = responseJsonObj.optJSONArray("errors");
        String errorCode = webServiceErrors.optJSONObject(0).optString("code");

        if (errorCode == null) {
            return getView().getLandingActivity().getString(R.string.reset_password_error_generic);
        }

        if (errorCode.equals("otp.intergrity.check")) {
            return getView().getLandingActivity().getString(R.string.reset_password_confirm_confirm_check_code_failed);
        } else if (errorCode.contains("password.too.weak")) {
            Tracker.trackEvent("account_login", "show_yx_dialog", "reset_password_too_weak");
            return getView().getLandingActivity().getString(R.string.reset_password_error_too_weak);
        } else if (errorCode.equals("validation.minlength.valueTooShort")) {
            return getView().getLandingActivity().getString(R.string.reset_password_error_too_short);
        } else if (errorCode.equals("password.reset.identical.with.last")) {
            return getView().getLandingActivity().getString(R.string.password_has_been_used_prompt);
        } else if (errorCode.equals("password.reset.two.factor.code.error")) {
            return getView().getLandingActivity().getString(R.string.password_two_factor_code_error_prompt);
        } else if (errorCode.equals("password.reset.user.invalid")) {
            return getView().getLandingActivity().getString(R.string.reset_password_error_user_not_exist);
        } else {
            return getView().getLandingActivity().getString(R.string.reset_password_error_generic);
        }
    }

    /**
     * Returns the content of the first identity whose type is EMAIL, or null when info, its list
     * or any email entry is missing.
     */
    private String findEmail(LoginIdentityInfo info) {
        if (info != null && info.getIdentities() != null) {
            for (LoginIdentity identity : info.getIdentities()) {
                if  (identity.getType() == IdentityType.EMAIL) {
                    return identity.getContent();
                }
            }
        }
        return null;
    }

    /**
     * Only NOT_FOUND and INVALID_FORMAT count as invalid; an UNKNOWN status from a failed lookup
     * falls through to the other branches of checkIdentity.
     */
    private boolean isLoginStatusInvalid(LoginInfo loginStatus) {
        return loginStatus.getLoginStatus().equals(AuthErrorCode.NOT_FOUND) || loginStatus.getLoginStatus().equals(AuthErrorCode.INVALID_FORMAT);
    }

    /**
     * Returns an empty string unless the phone has at least 11 characters. A 10-character number
     * gives "", and an 11-character one gives the msg_to_number text, a space, then the number.
     */
    public String formatPhoneMessage(String phone) {
        String message = "";
        if (!TextUtils.isEmpty(phone) && phone.length() >= 11) {
            message = getView().getLandingActivity().getString(R.string.msg_to_number) + " " + phone;
        }
        return message;
    }

    /**
     * Create callback which calls methods for various verification results
     *
     * @return validation result callback
     */
    @NonNull
    protected AccountInputValidator.ValidationCallback createLookupCallback() {
        // Translates validator outcomes into view calls: matching credentials are shown, while a
        // missing account, empty input or being offline becomes a message.
        return new AccountInputValidator.ValidationCallback() {
            @Override
            public void onValid(String username, String email) {
                ((PasswordResetView) getView()).showCredentials(username, email);
            }

            @Override
            public void onNoAccount() {
                ((PasswordResetView) getView()).showMessageRes(R.string.choose_sign_in_no_account);
            }

            @Override
            public void onEmpty() {
                ((PasswordResetView) getView()).showErrorMessage(getView().getLandingActivity().getString(R.string.account_query_invalid) + " " + getView().getLandingActivity().getString(R.string.email_or_username));
            }

            @Override
            public void onOffline() {
                ((PasswordResetView) getView()).showMessageRes(R.string.offline);
            }
        };
    }

    /**
     * Sends the reset request and always hides the progress dialog afterwards. Success shows the
     * succeed prompt in dialog 1654 and records a tracking event; a failure response or stream
     * error shows an error message in dialog 1652.
     */
    public void resetPassword(String useName, String email, String captcha, boolean samePassword, String twoAuthCode, boolean useTotp) {

        AccountVerificationHelper.resetPassword(useName, email, captcha, samePassword, twoAuthCode, useTotp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {

                        LOG20.info("reset password,got:" + jsonObject.toString());

                        final boolean registerSucceeded = jsonObject.optBoolean("success");
                        final boolean twoFactor = jsonObject.optBoolean("twoFactor");
                        if (!registerSucceeded) {
                            // The message is stored on the activity field before the dialog is
                            // requested.
                            getView().getLandingActivity().msDialogMessage = errorMessage(jsonObject);
                            getView().getLandingActivity().betterShowDialog(1652);

                        } else {
                            LandingActivity activity = getView().getLandingActivity();
                            activity.msDialogMessage = activity.getString(R.string.reset_password_succeed_without_password_prompt);
                            activity.betterShowDialog(1654);
                            Tracker.trackEvent("account_login", "success_reset_password_phone", "");
                        }
                        getView().getLandingActivity().hideGenericProgressDialog();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOG20.info("reset password failed:" + throwable);
                        LandingActivity activity = getView().getLandingActivity();
                        activity.msDialogMessage = activity.getString(R.string.reset_password_error_generic);
                        activity.betterShowDialog(1652);
                        activity.hideGenericProgressDialog();
                    }
                });
    }

    /**
     * Starts the email-code path; results come back through createLookupCallback.
     */
    public void sendCaptcha(String verification) {
        AccountInputValidator.validateAccountInput(verification, createLookupCallback());
    }

    /**
     * Checks the entered code before reset. A success response passes the server's twoFactor flag
     * to the view. A failure response shows the invalid-code message and records a tracking event.
     * A stream error only logs and hides the progress dialog.
     */
    public void verifyCaptcha(String username, String verification, boolean phoneNumber) {

        AccountVerificationHelper.preResetPassword(username, verification, phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        LOG20.info("verify captcha while reset password,got:" + jsonObject.toString());
                        final boolean registerSucceeded = jsonObject.optBoolean("success");
                        final boolean twoFactor = jsonObject.optBoolean("twoFactor");
                        if (!registerSucceeded) {
                            ((PasswordResetView) getView()).showMessageRes(R.string.update_mobile_vcode_invalid);
                            Tracker.trackEvent("account_login", "show_yx_dialog", "wrong_verification_code");
                        } else {
                            ((PasswordResetView) getView()).showTwoFactor(twoFactor);
                        }
                        getView().getLandingActivity().hideGenericProgressDialog();
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOG20.info("verify captcha while reset password failed:" + throwable);
                        getView().getLandingActivity().hideGenericProgressDialog();
                    }
                });
    }

    /**
     * Looks up the identity and chooses the next step from the result. With no identity info the
     * raw input goes to sendCaptcha. Email identities also go to sendCaptcha, and phone identities
     * go to phone verification. Usernames go to phone verification when their status is
     * PHONE_NUMBER, or otherwise to the account's email if one exists.
     */
    public void checkIdentity(final String identity) {
        // Captured once so the progress dialog is hidden on the same view even after async
        // delivery.
        final LandingView view = getView();
        lookup.lookupIdentity(identity, new LoginStatusCallback() {
            @Override
            public void onResult(LoginInfo loginInfo) {

                LoginIdentityInfo info = loginInfo.getIdentityInfo();
                if (isLoginStatusInvalid(loginInfo)) {
                    ((PasswordResetView) getView()).showMessageRes(R.string.input_email_or_username_prompt);
                } else if (info == null) {
                    sendCaptcha(identity);
                } else {
                    String identityContent = info.getIdentity().getContent();
                    String email = findEmail(info);

                    switch (info.getIdentity().getType()) {
                        case EMAIL:
                            sendCaptcha(identityContent);
                            break;
                        case PHONE_NUMBER:
                            ((PasswordResetView) getView()).showPhoneVerification(identityContent, false, email);
                            break;

                        case USERNAME:
                            if (IdentityStatus.PHONE_NUMBER == info.getIdentity().getStatus()) {
                                ((PasswordResetView) getView()).showPhoneVerification(identity, true, email);
                            } else if (!TextUtils.isEmpty(email)) {
                                // A username with no phone status and no email gets no further
                                // step beyond hiding the progress dialog.
                                sendCaptcha(email);
                            }
                            break;
                    }

                }

                // Runs after every branch, including the invalid-status message.
                view.getLandingActivity().hideGenericProgressDialog();
            }
        });
    }


}
