package com.evernote.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.PreferenceStore;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.ui.landing.MessageInviteInfo;

import java.util.Map;

import logging2.TagLogger;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import result.AuthInfo;

import org.json.JSONObject;

/**
 * Web requests of account creation (registration URLs, captcha, user name check, register, setup
 * of a new user), the password-reset mail, message invites, and the reading of the error codes a
 * failed registration broadcasts.
 */
public class RegistrationUtil {

    protected static final TagLogger LOG = TagLogger.forClass(RegistrationUtil.class);

    private static final String REGISTRATION_URLS_PATH = "/RegistrationUrls.action";
    private static final String CHECK_USERNAME_PATH = "/CheckUsername.action";
    private static final String RESET_PASSWORD_PATH = "/ResetPassword.action";
    private static final String SETUP_USER_PATH = "/SetupUser.action";
    private static final String MESSAGE_INVITE_PATH = "/MessageInvite.action";

    private static final String CONSUMED_INVITE_TOKEN = "CONSUMED_INVITE_TOKEN";

    private static final String EMAIL_CONFLICT = "registrationAction.email.conflict";
    private static final String OPENID_ASSOCIATE = "openid.associate";

    // Result of a failed registration (the "errorCodes" extra of REGISTER_RESULT)

    public static boolean isEmailConflict(Intent intent) {
        return hasErrorCode(intent, EMAIL_CONFLICT);
    }

    public static boolean isOpenIdAssociate(Intent intent) {
        return hasErrorCode(intent, OPENID_ASSOCIATE);
    }

    private static boolean hasErrorCode(Intent intent, String code) {
        if (intent == null) {
            return false;
        }
        String[] errorCodes = intent.getStringArrayExtra("errorCodes");
        if (errorCodes == null) {
            return false;
        }
        for (String errorCode : errorCodes) {
            if (code.equals(errorCode)) {
                return true;
            }
        }
        return false;
    }

    // Registration

    /**
     * The answer holds the client "version", the "captcha" image URL and the "submit" URL that
     * register posts to.
     */
    public static JSONObject getRegistrationUrls(String urlBase, Map<String, String> referralParams) throws Exception {
        HttpUrl.Builder url = HttpUrl.get(urlBase + REGISTRATION_URLS_PATH).newBuilder();
        url.addQueryParameter("deviceType", "android");
        if (referralParams != null) {
            for (Map.Entry<String, String> entry : referralParams.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return HttpHelper.requestJson(HttpHelper.createLocalizedRequestBuilder(url.build().toString()).build());
    }

    /**
     * The captcha image; captchaUrl is the one getRegistrationUrls gave, absolute or on urlBase.
     */
    public static byte[] getCaptcha(String urlBase, String captchaUrl) throws Exception {
        Response response = execute(HttpHelper.createLocalizedRequestBuilder(absolute(urlBase, captchaUrl)).build());
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                throw new TTransportException("HTTP Response code: " + response.code());
            }
            return body.bytes();
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    /**
     * The HTTP status of the check: 200 when the name is free, 409 when it is taken, 400 when it
     * is not a valid name.
     */
    public static int checkUsername(String urlBase, String username) throws Exception {
        FormBody form = new FormBody.Builder().add("username", username).build();
        Response response = execute(HttpHelper.createLocalizedRequestBuilder(urlBase + CHECK_USERNAME_PATH).post(form).build());
        try {
            return response.code();
        } finally {
            if (response.body() != null) {
                response.body().close();
            }
        }
    }

    /**
     * Posts the sign-up form to registerUrl (the "submit" URL, absolute or on userStoreUrl). The
     * answer holds "success", else "errors" with "code" (and "field-value").
     */
    public static JSONObject register(String userStoreUrl, String registerUrl, String name, String email, String username,
                                      String password, String captcha, Map<String, String> referralParams,
                                      boolean autoRegister, String payload, String serviceProvider, boolean terms,
                                      boolean register, String mobileNumber, String verifyCode) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        addIfSet(form, "fullName", name);
        addIfSet(form, "email", email);
        addIfSet(form, "username", username);
        addIfSet(form, "password", password);
        addIfSet(form, "captcha", captcha);
        addIfSet(form, "mobile", mobileNumber);
        addIfSet(form, "verifyCode", verifyCode);
        addIfSet(form, "openIdPayload", payload);
        addIfSet(form, "serviceProvider", serviceProvider);
        form.add("autoRegister", String.valueOf(autoRegister));
        form.add("terms", String.valueOf(terms));
        form.add("register", String.valueOf(register));
        if (referralParams != null) {
            for (Map.Entry<String, String> entry : referralParams.entrySet()) {
                addIfSet(form, entry.getKey(), entry.getValue());
            }
        }
        Request request = HttpHelper.createLocalizedRequestBuilder(absolute(userStoreUrl, registerUrl)).post(form.build()).build();
        return HttpHelper.requestJson(request);
    }

    /**
     * Completes a new account made without its details (setupToken from the account info).
     */
    public static JSONObject setupUser(String setupToken, String fullName, String email, String password) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        form.add("setupToken", setupToken);
        addIfSet(form, "fullName", fullName);
        addIfSet(form, "email", email);
        addIfSet(form, "password", password);
        String urlBase = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        Request request = HttpHelper.createLocalizedRequestBuilder(urlBase + SETUP_USER_PATH).post(form.build()).build();
        return HttpHelper.requestJson(request);
    }

    /**
     * Asks the service to mail a password-reset link for the user name or e-mail address.
     */
    public static JSONObject resetPassword(String urlBase, String username, String email) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        addIfSet(form, "username", username);
        addIfSet(form, "email", email);
        Request request = HttpHelper.createLocalizedRequestBuilder(urlBase + RESET_PASSWORD_PATH).post(form.build()).build();
        return HttpHelper.requestJson(request);
    }

    // Message invites

    /**
     * The invite behind inviteToken, read from the service host before sign-in. An invite the
     * service does not know throws AuthInfo.
     */
    public static MessageInviteInfo getInviteInfo(String serviceHost, String inviteToken) throws AuthInfo, TTransportException {
        return requestInvite(EvernoteService.getServiceScheme() + serviceHost, inviteToken);
    }

    /**
     * The invite behind inviteToken, read from the signed-in account's service URL. An invite the
     * service does not know throws AuthInfo.
     */
    public static MessageInviteInfo fetchMessageInviteInfo(String serviceUrl, String inviteToken) throws TException, AuthInfo {
        return requestInvite(serviceUrl, inviteToken);
    }

    /**
     * Remembers the last invite that was taken up, so it is not offered again.
     */
    public static void saveConsumedInviteToken(String inviteToken) {
        PreferenceStore.writeString(CONSUMED_INVITE_TOKEN, inviteToken);
    }

    private static MessageInviteInfo requestInvite(String urlBase, String inviteToken) throws AuthInfo, TTransportException {
        HttpUrl url = HttpUrl.get(urlBase + MESSAGE_INVITE_PATH).newBuilder()
                .addQueryParameter("token", inviteToken)
                .build();
        Response response;
        try {
            response = execute(HttpHelper.createLocalizedRequestBuilder(url.toString()).build());
        } catch (Exception e) {
            throw new TTransportException(e);
        }
        ResponseBody body = response.body();
        try {
            if (response.code() == 404) {
                throw new AuthInfo();
            }
            if (!response.isSuccessful() || body == null) {
                throw new TTransportException("HTTP Response code: " + response.code());
            }
            JSONObject json = new JSONObject(body.string());
            byte[] thumbnail = null;
            String encoded = json.optString("thumbnail", null);
            if (!TextUtils.isEmpty(encoded)) {
                thumbnail = Base64.decode(encoded, Base64.DEFAULT);
            }
            return new MessageInviteInfo(json.optString("recipientName", null), thumbnail,
                    json.optString("inviteUrl", null), json.optInt("inviteType", -1), json.optLong("timestamp", -1));
        } catch (AuthInfo | TTransportException e) {
            throw e;
        } catch (Exception e) {
            LOG.error("couldn't read invite info", e);
            throw new TTransportException(e);
        } finally {
            if (body != null) {
                body.close();
            }
        }
    }

    private static Response execute(Request request) throws Exception {
        return ServiceLocator.httpClient().execute(request).execute();
    }

    private static String absolute(String urlBase, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return urlBase + url;
    }

    private static void addIfSet(FormBody.Builder form, String name, String value) {
        if (value != null) {
            form.add(name, value);
        }
    }
}
