package com.evernote.util;

import android.text.TextUtils;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.EvernoteService;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.landing.LandingActivity;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import api.auth.AuthErrorCode;
import api.auth.IdentityStatus;
import api.auth.IdentityType;
import api.auth.LoginIdentity;
import api.auth.LoginInfo;
import io.reactivex.Single;
import logging2.TagLogger;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Phone and one-time-password steps of sign-in, sign-up and password reset: input checks, the
 * identity found by an account lookup, and the signed JSON requests to the service's auth
 * endpoints. A request that fails answers an empty JSONObject, so callers read "success" as false.
 */
public class AccountVerificationHelper {

    protected static final TagLogger LOG = TagLogger.forClass(AccountVerificationHelper.class);

    private static final String SEND_OTP_PATH = "/third/auth/v1/otp/send";
    private static final String BIND_MOBILE_PATH = "/third/auth/v1/otp/bindMobile";
    private static final String PRE_RESET_PASSWORD_PATH = "/third/auth/v1/password/preReset";
    private static final String RESET_PASSWORD_PATH = "/third/auth/v1/password/reset";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * Any phone number: digits with an optional leading "+", 5 to 20 digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?\\d{5,20}$");

    private static final Pattern DIGITS_PATTERN = Pattern.compile("^\\d+$");

    public static boolean isValidMobileNumber(String number) {
        return number != null && MOBILE_PATTERN.matcher(number.trim()).matches();
    }

    public static boolean isValidPhoneNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        return PHONE_PATTERN.matcher(number.replace(" ", "").replace("-", "")).matches();
    }

    // Identity of an account lookup

    private static LoginIdentity identityOf(LoginInfo loginInfo) {
        if (loginInfo == null || loginInfo.getIdentityInfo() == null) {
            return null;
        }
        return loginInfo.getIdentityInfo().getIdentity();
    }

    private static boolean hasStatus(LoginInfo loginInfo, IdentityStatus status) {
        LoginIdentity identity = identityOf(loginInfo);
        return identity != null && identity.getStatus() == status;
    }

    private static boolean hasType(LoginInfo loginInfo, IdentityType type) {
        LoginIdentity identity = identityOf(loginInfo);
        return identity != null && identity.getType() == type;
    }

    /**
     * The lookup named a phone number that belongs to no account.
     */
    public static boolean isPhoneNotFound(LoginInfo loginInfo) {
        return hasStatus(loginInfo, IdentityStatus.NOT_FOUND_PHONE);
    }

    /**
     * The phone number belongs to no account but is already used as a second factor.
     */
    public static boolean isPhoneNotFoundTwoFactorInUse(LoginInfo loginInfo) {
        return hasStatus(loginInfo, IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE);
    }

    public static boolean isPhoneNumberIdentity(LoginInfo loginInfo) {
        return hasType(loginInfo, IdentityType.PHONE_NUMBER);
    }

    public static boolean isEmailIdentity(LoginInfo loginInfo) {
        return hasType(loginInfo, IdentityType.EMAIL);
    }

    public static boolean isUsernameIdentity(LoginInfo loginInfo) {
        return hasType(loginInfo, IdentityType.USERNAME);
    }

    /**
     * The lookup found no account and the input was taken as a user name.
     */
    public static boolean isUsernameNotFound(LoginInfo loginInfo) {
        return loginInfo != null && AuthErrorCode.NOT_FOUND.equals(loginInfo.getLoginStatus())
                && isUsernameIdentity(loginInfo);
    }

    // Input checks of the sign-up form. On failure the message is left in msDialogMessage, as
    // LandingActivity.validateEmail does, for the dialog the caller shows next.

    /**
     * The account field takes a mainland mobile number or an e-mail address.
     */
    public static boolean validateAccountInput(String input, LandingActivity activity) {
        if (isValidMobileNumber(input)) {
            return true;
        }
        return activity.validateEmail(input);
    }

    /**
     * The phone step's field (a number or the code sent to it) holds digits only.
     */
    public static boolean validatePhoneInput(String input, LandingActivity activity) {
        if (TextUtils.isEmpty(input)) {
            activity.msDialogMessage = activity.getString(R.string.phone_number_empty_message);
            return false;
        }
        if (!DIGITS_PATTERN.matcher(input.trim()).matches()) {
            activity.msDialogMessage = activity.getString(R.string.invalid_phone_number_message);
            return false;
        }
        return true;
    }

    public static boolean validatePassword(String password, LandingActivity activity) {
        String message;
        switch (AppHelper.validatePassword(password == null ? "" : password, "")) {
            case VALID:
                return true;
            case EMPTY:
                message = activity.getString(R.string.password_blank);
                break;
            case TOO_LONG:
                message = new PluralFormatter(activity).format(R.string.password_long, "N", Integer.toString(64));
                break;
            case TOO_SHORT:
                message = new PluralFormatter(activity).format(R.string.password_short, "N", Integer.toString(6));
                break;
            default:
                message = activity.getString(R.string.check_password) + " " + activity.getString(R.string.spaces_not_allowed);
                break;
        }
        activity.msDialogMessage = message;
        return false;
    }

    // Requests

    /**
     * Sends a one-time password to a phone number (or, with isPhoneNumber false, to the e-mail
     * address given). The answer holds "success", the "phoneNumber" it went to, or "errors".
     */
    public static Single<JSONObject> sendOneTimePassword(final String identity, final boolean isPhoneNumber, final boolean voice) {
        return post(SEND_OTP_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put(isPhoneNumber ? "phoneNumber" : "email", identity);
                body.put("voice", voice);
            }
        });
    }

    /**
     * Sends a one-time password to a phone number; a successful answer holds the "sessionId" that
     * the code is later checked against.
     */
    public static Single<JSONObject> requestOneTimePassword(final String phoneNumber, final boolean voice, final boolean signUp) {
        return post(SEND_OTP_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put("phoneNumber", phoneNumber);
                body.put("voice", voice);
                body.put("signUp", signUp);
            }
        });
    }

    /**
     * The code for binding a mobile number to the signed-in account.
     */
    public static Single<JSONObject> getVerifyCode(final String mobile, final boolean voice, final boolean signUp) {
        return post(SEND_OTP_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put("phoneNumber", mobile);
                body.put("voice", voice);
                body.put("signUp", signUp);
                body.put("authToken", activeAuthToken());
            }
        });
    }

    /**
     * Binds a mobile number to the signed-in account with the code sent to it.
     */
    public static Single<JSONObject> bindMobile(final String mobile, final String code) {
        return post(BIND_MOBILE_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put("phoneNumber", mobile);
                body.put("code", code);
                body.put("authToken", activeAuthToken());
            }
        });
    }

    /**
     * Checks the code sent for a password reset; the answer says whether the account also needs
     * its second factor ("twoFactor").
     */
    public static Single<JSONObject> preResetPassword(final String username, final String code, final boolean smsReset) {
        return post(PRE_RESET_PASSWORD_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put("username", username);
                body.put("code", code);
                body.put("smsReset", smsReset);
            }
        });
    }

    /**
     * Sets the new password after the code was checked. twoFactorCode is empty when no second
     * factor is needed; revokeSessions signs the account's other devices out.
     */
    public static Single<JSONObject> resetPassword(final String username, final String password, final String twoFactorCode,
                                                   final boolean revokeSessions, final String code, final boolean smsReset) {
        return post(RESET_PASSWORD_PATH, new BodyBuilder() {
            @Override
            public void fill(JSONObject body) throws Exception {
                body.put("username", username);
                body.put("password", password);
                body.put("twoFactorCode", twoFactorCode);
                body.put("revokeSessions", revokeSessions);
                body.put("code", code);
                body.put("smsReset", smsReset);
            }
        });
    }

    private interface BodyBuilder {
        void fill(JSONObject body) throws Exception;
    }

    private static Single<JSONObject> post(final String path, final BodyBuilder bodyBuilder) {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(getBaseUrl() + path);
                JSONObject jsonObject = new JSONObject();
                bodyBuilder.fill(jsonObject);
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(JSON, jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    LOG.error("request " + path + " got exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    private static String activeAuthToken() {
        return ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
    }

    private static String getBaseUrl() {
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            return EvernoteService.getServiceScheme() + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceHost();
        }
        return EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost();
    }
}
