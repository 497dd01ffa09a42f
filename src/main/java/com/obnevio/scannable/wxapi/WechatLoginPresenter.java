/*
 * Drives WeChat sign-in and account binding: each server call builds a JSON body, signs it with
 * signRequest, POSTs it to a path under getBaseUrl, and runs as an RxJava Single on the IO
 * scheduler with results observed on the main thread. Any network exception turns into an empty
 * JSONObject, so callers reading optInt("code") see 0. The static sessionId ties the steps
 * together: the QR-code and verify replies set it, and status polling, binding and account
 * creation read it, so one of those two must succeed first. The phone path looks up the identity,
 * and toLoginType maps the outcome to a screen or dialog.
 */
package com.obnevio.scannable.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.landing.BobLandingFragment;
import com.evernote.ui.landing.WechatCreateWithMobileFragment;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.AccountVerificationHelper;
import com.evernote.util.EncodeUtil;
import com.evernote.util.HttpHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.evernote.client.tracker.Tracker;
import com.evernote.android.edam.HashUtil;
import com.evernote.thrift.TException;
import com.evernote.thrift.transport.TTransportException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.obnevio.login.LoginWechatCreateAccountActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import auth2.IdentityLookup;
import auth2.LoginStatusCallback;
import auth2.RegistrationPresenter;

import api.auth.AuthErrorCode;
import api.auth.AuthTokenResult;
import api.auth.LoginInfo;
import api.auth.UserStoreClient;

import app.net.http.UserAgentInterceptor;
import com.evernote.R;

import io.reactivex.Single;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import result.AccountLimitsException;
import result.AuthInfo;
import result.UserInfo;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class WechatLoginPresenter extends RegistrationPresenter {
    /**
     * Static, so it is shared by every presenter instance. It holds the last session id taken from
     * a QR-code or verify reply, and stays null until one arrives.
     */
    private static String sessionId;
    /**
     * When set, QR URLs load into this activity and session-not-found is reported to it. When
     * null, the QR URL goes to the caller's view instead.
     */
    WechatQrcodeActivity qrcodeActivity;
    WechatCreateWithMobileFragment fragment;
    /**
     * Identity lookup used by loginWithPhone to learn how a phone number is already registered.
     */
    IdentityLookup mobileLoginManager;
    // Collects the sorted "key=value" text that is hashed into the request signature.
    static StringBuffer signBuffer;
    public static int counter = 0;

    public WechatLoginPresenter(WechatCreateWithMobileFragment fragment) {
        super(fragment);
        this.fragment = fragment;
        this.mobileLoginManager = new IdentityLookup();
    }

    private boolean isNotEmpty(String str) {
        return !TextUtils.isEmpty(str);
    }

    /**
     * Shows a toast only when WeChat is missing, and returns the installed flag so callers can
     * stop before sending a request.
     */
    private boolean ensureWechatInstalled(IWXAPI api, Context context) {
        boolean isWechatInstalled = WechatApiHolder.isWechatInstalled(api, context);
        if (!isWechatInstalled) {
            // The settings screen and the sign-in screens get different messages for the same
            // missing app.
            if (context instanceof EvernotePreferenceActivity) {
                ToastUtils.show(R.string.messaging_app_not_installed, 1);
            } else {
                ToastUtils.show(R.string.messaging_app_install_to_sign_in, 1);
            }
        }
        return isWechatInstalled;
    }

    /**
     * Same as the platform variant with no platform, so the request body carries only the auth
     * token plus the signing block.
     */
    public static Single<JSONObject> checkBindStatus(final String authToken) throws Exception {
        return checkBindStatusWithPlatform(authToken, null);
    }

    /**
     * Builds a Single that is lazy: nothing is sent until it is subscribed, and the caller chooses
     * the threads.
     */
    public static Single<JSONObject> checkBindStatusWithPlatform(final String authToken, final String platform) throws Exception {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/checkBindStatusByAuthToken");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("authToken", authToken);
                // A null or empty platform leaves the key out entirely, which also keeps it out of
                // the signature.
                if (!TextUtils.isEmpty(platform)) {
                    jsonObject.put("platform", platform);
                }
                // Signing must come before toString, because it adds the reqAuth block that the
                // serialized body has to carry.
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * Prefers the host of the active account, so a signed-in user talks to their own service host,
     * and otherwise uses the bootstrap host. Both are prefixed with the service scheme.
     */
    private static String getBaseUrl() {
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            return EvernoteService.getServiceScheme() + ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceHost();
        }
        return EvernoteService.getServiceScheme() + BootstrapManager.getInstance().getServiceHost();
    }

    /**
     * Folds the lookup result into a case number for loginWithPhone. NOT_FOUND with
     * phone-not-found gives 1 (continue sign-up). NOT_FOUND used as two-factor gives 5, and any
     * other NOT_FOUND gives 2. A status other than NOT_FOUND or PASSWORD gives 2 (invalid number).
     * PASSWORD resolves to 6, 3, 4, 7 or 2 as checked below.
     */
    private int toLoginType(LoginInfo loginInfo) {
        AuthErrorCode loginStatus = loginInfo.getLoginStatus();
        if (loginStatus.equals(AuthErrorCode.NOT_FOUND)) {
            if (AccountVerificationHelper.isPhoneNotFound(loginInfo)) {
                return 1;
            }
            return AccountVerificationHelper.isPhoneNotFoundTwoFactorInUse(loginInfo) ? 5 : 2;
        } else if (!loginStatus.equals(AuthErrorCode.PASSWORD)) {
            return 2;
        } else {
            // These conflict checks run before the identity checks, so a PASSWORD account whose
            // phone is also flagged as not found gives 6 even if it is a phone identity.
            if (AccountVerificationHelper.isPhoneNotFound(loginInfo) || AccountVerificationHelper.isPhoneNotFoundTwoFactorInUse(loginInfo)) {
                return 6;
            }
            if (AccountVerificationHelper.isPhoneNumberIdentity(loginInfo)) {
                return 3;
            }
            if (AccountVerificationHelper.isEmailIdentity(loginInfo)) {
                return 4;
            }
            return AccountVerificationHelper.isUsernameIdentity(loginInfo) ? 7 : 2;
        }
    }

    // Adds the "reqAuth" block and signs every key and value of the request.
    public static void signRequest(JSONObject jsonObject) throws JSONException {
        JSONObject reqAuth = new JSONObject();
        reqAuth.put("deviceId", AppHelper.getAndroidId());
        reqAuth.put("deviceDesc", AppHelper.getDeviceName());
        // A random value from 0 to 999999 that is covered by the signature, so two otherwise equal
        // requests sign differently.
        reqAuth.put("nonce", new Random().nextInt(1000000));
        // The credential is the encoded "key:secret" pair. The signature does not hash this value,
        // though: appendSignedParams swaps the key for the raw consumer key and secret.
        reqAuth.put("credential",
                EncodeUtil.encode(EvernoteSession.getConsumerKey() + ":" + EvernoteSession.getConsumerSecret()).trim());
        jsonObject.put("reqAuth", reqAuth);
        // The class lock guards the static signBuffer, since requests built on different IO
        // threads would otherwise interleave their text.
        synchronized (WechatLoginPresenter.class) {
            signBuffer = new StringBuffer();
            appendSignedParams(jsonObject, null);
            // The signature is added after hashing, so it is not part of its own input. Any key
            // added to the object after this call would not be signed.
            reqAuth.put("signature", HashUtil.toHex(HashUtil.hash(signBuffer.toString())));
        }
    }

    /**
     * Gives the device fields, the current time in milliseconds and the default user agent in a
     * fresh object. It adds no reqAuth block and no signature.
     */
    public static JSONObject buildCommonParams() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceId", AppHelper.getAndroidId());
        jsonObject.put("deviceDesc", AppHelper.getDeviceName());
        jsonObject.put("requestTime", System.currentTimeMillis());
        jsonObject.put("user_agent", UserAgentInterceptor.getDefaultUserAgent());
        return jsonObject;
    }

    /**
     * Walks the object's keys in sorted order and appends "key=value" with no separator between
     * pairs. For {authToken:"t", reqAuth:{...}} the text starts "authtoken=t", then the reqAuth
     * entries in the order consumerKey, consumerSecret, deviceDesc, deviceId, nonce, each as
     * "reqauth.<name>=<value>", for example "reqauth.nonce=42".
     */
    private static void appendSignedParams(JSONObject jsonObject, String prefix) {
        Iterator<String> keys = jsonObject.keys();
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return first.compareTo(second);
            }
        };
        ArrayList keyList = new ArrayList();
        while (keys.hasNext()) {
            String key = keys.next().toString();
            // The credential entry is replaced by two pseudo-keys, so the signature covers the raw
            // consumer key and secret instead of their encoded form.
            if (key.equals("credential")) {
                keyList.add("consumerKey");
                keyList.add("consumerSecret");
            } else {
                keyList.add(key);
            }
        }
        // String.compareTo is case-sensitive, so upper-case letters sort first: deviceDesc comes
        // before deviceId because 'D' is below 'I', even though the output is lower-cased.
        Collections.sort(keyList, comparator);
        for (int i = 0; i < keyList.size(); i++) {
            String key = (String) keyList.get(i);
            if (key.equals("consumerKey")) {
                appendKeyValue(prefix, "consumerKey");
                signBuffer.append(EvernoteSession.getConsumerKey());
            } else if (key.equals("consumerSecret")) {
                appendKeyValue(prefix, "consumerSecret");
                signBuffer.append(EvernoteSession.getConsumerSecret());
            } else {
                Object opt = jsonObject.opt(key);
                if (opt instanceof JSONObject) {
                    // A nested object passes only its own key as the prefix, so a child two levels
                    // down is written as "parent.key", not as the full path.
                    appendSignedParams((JSONObject) opt, key);
                } else {
                    appendKeyValue(prefix, key);
                    signBuffer.append(opt);
                }
            }
        }
    }

    /**
     * Lower-cases both the prefix and the key. An empty or null prefix writes a top-level "key="
     * with no dot.
     */
    private static void appendKeyValue(String prefix, String key) {
        if (TextUtils.isEmpty(prefix)) {
            signBuffer.append(key.toLowerCase() + "=");
        } else {
            signBuffer.append(prefix.toLowerCase() + "." + key.toLowerCase() + "=");
        }
    }

    /**
     * Asks the server for a QR code under the web channel id. The reply's content is expected to
     * hold qrCodeUrl and sessionId.
     */
    private Single<JSONObject> generateQrCode() {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/generateWechatQRCode");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channelId", "YOUR_WECHAT_WEB_APP_ID");
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * Sends the static sessionId, so it reports on whichever session the last QR or verify reply
     * stored.
     */
    private Single<JSONObject> queryLoginStatus() {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/loginStatusCheck");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sessionId", WechatLoginPresenter.sessionId);
                jsonObject.put("channelId", "YOUR_WECHAT_WEB_APP_ID");
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    private void goToNextStep() {
        this.fragment.submitPhoneNumber();
    }

    /**
     * Returns false without sending anything when WeChat is missing, right after
     * ensureWechatInstalled has shown its toast.
     */
    private boolean sendWechatAuthRequest(ProgressHost progressHost) {
        if (ensureWechatInstalled(WechatApiHolder.getApi(), progressHost.getContext())) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_login_example";
            WechatApiHolder.getApi().sendReq(req);
            return true;
        }
        return false;
    }

    /**
     * Exchanges the authToken from a login reply's content for an authentication result from the
     * user store.
     */
    private Single<AuthTokenResult> authenticateToken(final JSONObject loginResult) {
        return Single.fromCallable(new Callable<AuthTokenResult>() {
            @Override
            public AuthTokenResult call() throws Exception {
                String authToken = loginResult.optJSONObject("content").optString("authToken");
                String host = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserStoreHost();
                // An active account with no user-store host falls back to the bootstrap service
                // host.
                if (TextUtils.isEmpty(host)) {
                    host = BootstrapManager.getInstance().getServiceHost();
                }
                AuthTokenResult authTokenResult = null;
                File file = null;
                // If the storage path cannot be read, the error is logged and the client is
                // created with a null file.
                try {
                    file = new File(ServiceLocator.file().getStorageStatus());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("BaseSession::error" + e.toString());
                }
                UserStoreClient userStoreClient;
                try {
                    userStoreClient = HashUtil.createUserStoreClient(host, file);
                } catch (TTransportException e) {
                    e.printStackTrace();
                    // Transport errors are rethrown, so the Single fails and loginWithAuthToken's
                    // error handler logs them.
                    throw e;
                }
                try {
                    authTokenResult = userStoreClient.buildAuthenticationResultByAuthToken(authToken);
                } catch (AccountLimitsException e) {
                    e.printStackTrace();
                } catch (UserInfo e) {
                    e.printStackTrace();
                } catch (AuthInfo e) {
                    e.printStackTrace();
                } catch (TException e) {
                    e.printStackTrace();
                }
                // When the authentication call fails with a caught exception this is still null,
                // and RxJava's fromCallable then signals a NullPointerException as the error.
                return authTokenResult;
            }
        });
    }

    /**
     * Runs the next poll 5 seconds later on the looper of the calling thread. It is called from
     * the main-thread subscriber, so the poll starts from the main thread.
     */
    private void scheduleLoginCheck(final WechatQrcodeActivity.WebLoginCallback webLoginCallback) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WechatLoginPresenter.this.pollLoginStatus(webLoginCallback);
            }
        }, 5000L);
    }

    /**
     * Needs code 200 and a non-empty qrCodeUrl to go on. Every other reply, including the empty
     * object from a failed request, makes the view refresh.
     */
    private void requestQrCode(final PresenterView view) {
        generateQrCode().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                if (jsonObject.optInt("code") == 200) {
                    String qrCodeUrl = jsonObject.optJSONObject("content").optString("qrCodeUrl");
                    if (TextUtils.isEmpty(qrCodeUrl)) {
                        view.refreshView();
                        return;
                    }
                    // The session id is stored before the code is shown, so polling started
                    // afterwards queries this session.
                    WechatLoginPresenter.sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                    WechatQrcodeActivity wechatQrcodeActivity = WechatLoginPresenter.this.qrcodeActivity;
                    if (wechatQrcodeActivity == null) {
                        PresenterView presenterView = view;
                        // The tracking label depends on whether the QR code is shown from the
                        // landing fragment or from another host such as settings.
                        if (presenterView instanceof BobLandingFragment) {
                            Tracker.trackEvent("account_login", "wechat_login", "show_wechat_qr_code");
                        } else {
                            Tracker.trackEvent("account_login", "show_wechat_qr_code", "setting_page");
                        }
                        view.showMessage(qrCodeUrl);
                        return;
                    }
                    wechatQrcodeActivity.loadUrl(qrCodeUrl);
                    return;
                }
                view.refreshView();
            }
        });
    }

    /**
     * Always sends platform "weixin" with the token, and signs the request like the bind request.
     */
    private Single<JSONObject> unbindWechat(final String authToken) {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/unbindUserByAuthToken");
                new FormBody.Builder();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("authToken", authToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonObject.put("platform", "weixin");
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * Exchanges a WeChat verification code for a session, using the app channel id, whereas the QR
     * and status calls use the web channel id.
     */
    private static Single<JSONObject> verifyWechatAuth(final String verificationCode) throws Exception {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            @RequiresApi(api = 26)
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/verifyWechatAuth");
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("verificationCode", verificationCode);
                jsonObject.put("channelId", "YOUR_WECHAT_APP_ID");
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * Each status reply arrives 2 seconds late because of delay(), and retries wait another 5
     * seconds in scheduleLoginCheck, so polls are about 7 seconds apart plus request time.
     */
    public void pollLoginStatus(final WechatQrcodeActivity.WebLoginCallback webLoginCallback) {
        queryLoginStatus().subscribeOn(Schedulers.io()).delay(2L, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                // A failed request yields an empty object, so the code is 0 and the default branch
                // keeps polling.
                int resultCode = jsonObject.optInt("code");
                if (resultCode == 401) {
                    WechatLoginPresenter.this.scheduleLoginCheck(webLoginCallback);
                } else if (resultCode == 404) {
                    WechatQrcodeActivity wechatQrcodeActivity = WechatLoginPresenter.this.qrcodeActivity;
                    if (wechatQrcodeActivity != null) {
                        wechatQrcodeActivity.onSessionNotFound();
                    }
                } else {
                    switch (resultCode) {
                        case 200: {
                            // Starts the token exchange and hands the same token to the callback
                            // at once, without waiting for the exchange to finish.
                            WechatLoginPresenter.this.loginWithAuthToken(jsonObject);
                            String authToken = jsonObject.optJSONObject("content").optString("authToken");
                            webLoginCallback.onTokenReceived(authToken);
                            break;
                        }
                        // 201 ends polling with no callback.
                        case 201:
                            break;
                        case 202: {
                            if (webLoginCallback != null) {
                                webLoginCallback.onLoginFailed();
                            }
                            break;
                        }
                        default:
                            WechatLoginPresenter.this.scheduleLoginCheck(webLoginCallback);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 200 and 202 both store the returned session id. 200 passes the whole reply to the view, and
     * 202 closes the page. Every other code, including 0 from a failed request, shows the
     * login-failed message.
     */
    public void verifyWechatCode(final JsCallback view, String verificationCode) {
        try {
            verifyWechatAuth(verificationCode).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
                @Override
                public void accept(JSONObject jsonObject) throws Exception {
                    int resultCode = jsonObject.optInt("code");
                    if (resultCode == 200) {
                        WechatLoginPresenter.sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                        view.handleJson(jsonObject);
                    } else if (resultCode == 202) {
                        WechatLoginPresenter.sessionId = jsonObject.optJSONObject("content").optString("sessionId");
                        view.finishPage();
                    } else {
                        if (resultCode == 404) {
                            Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                        }
                        if (view.getContext() != null) {
                            view.onError(view.getContext().getString(R.string.messaging_login_failed));
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This catches only exceptions thrown while building or subscribing. Request failures
            // surface instead as code 0 in the subscriber above.
            if (view.getContext() != null) {
                view.onError(view.getContext().getString(R.string.messaging_login_failed));
            }
            e.printStackTrace();
        }
    }

    /**
     * Links the account behind authToken to the WeChat session in sessionId. A null sessionId
     * means neither a QR nor a verify reply has been received yet.
     */
    public Single<JSONObject> bindWechat(final String authToken) {
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(WechatLoginPresenter.getBaseUrl() + "/third/auth/v1/bindUserByAuthToken");
                new FormBody.Builder();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sessionId", WechatLoginPresenter.sessionId);
                    jsonObject.put("authToken", authToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WechatLoginPresenter.signRequest(jsonObject);
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()));
                try {
                    return HttpHelper.requestJson(requestBuilder.build());
                } catch (Exception e) {
                    WechatLoginPresenter.LOG.error("verify wechat code get exception:" + e.getMessage());
                    return new JSONObject();
                }
            }
        });
    }

    /**
     * Runs bindWechat off the main thread and hands the reply to the callback on the main thread.
     * A failed request reaches the callback as an empty object.
     */
    public void bindWechatWithCallback(String authToken, final JsonResultCallback callback) {
        bindWechat(authToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                callback.onResult(jsonObject);
            }
        });
    }

    /**
     * Runs a single status query with no delay and no retry, unlike pollLoginStatus.
     */
    public void checkLoginStatusAsync(final JsonResultCallback callback) {
        queryLoginStatus().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                callback.onResult(jsonObject);
            }
        });
    }

    /**
     * Passes the current static sessionId, so a verify or QR reply must already have set it.
     */
    public void openCreateAccount(Activity activity) {
        LoginWechatCreateAccountActivity.start(activity, sessionId);
    }

    /**
     * Errors from authenticateToken, including a null result, end up in the error consumer and are
     * logged.
     */
    public void loginWithAuthToken(JSONObject jsonObject) {
        authenticateToken(jsonObject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AuthTokenResult>() {
            @Override
            public void accept(AuthTokenResult authTokenResult) throws Exception {
                authTokenResult.toString();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                WechatLoginPresenter.LOG.error("login with auth token get exception:" + throwable.getMessage());
            }
        });
    }

    /**
     * Passing null makes QR URLs go back to the caller's view.
     */
    public void setQrcodeActivity(WechatQrcodeActivity wechatQrcodeActivity) {
        this.qrcodeActivity = wechatQrcodeActivity;
    }

    /**
     * useQrCodeLogin returns false, so this takes the app auth-request path.
     */
    public void checkWechatAndRequest(PresenterView view) {
        if (useQrCodeLogin()) {
            requestQrCode(view);
        } else {
            sendWechatAuthRequest(view.getProgressView());
            // The progress view is hidden even when WeChat was missing and nothing was sent.
            view.getProgressView().hideProgress();
        }
    }

    // The landing screen's name for the same start: the QR code or the app's auth request.
    public void startLogin(PresenterView view) {
        checkWechatAndRequest(view);
    }

    /**
     * Runs unbindWechat off the main thread and hands the reply to the callback on the main
     * thread. Failures arrive as an empty object.
     */
    public void unbindWechatWithCallback(String authToken, final JsonResultCallback callback) {
        unbindWechat(authToken).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject jsonObject) throws Exception {
                callback.onResult(jsonObject);
            }
        });
    }

    /**
     * Returns false only for a null or empty number. Otherwise it returns true as soon as the
     * lookup starts, before any result, while a non-cancelable dialog blocks the screen.
     */
    public boolean loginWithPhone(String phoneNumber, Context context) {
        if (!isNotEmpty(phoneNumber)) {
            this.fragment.getHostActivity().showLoginError(this.fragment.getString(R.string.phone_number_invalid_error));
            return false;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getResources().getString(R.string.generic_progress_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
        this.mobileLoginManager.lookupIdentity(phoneNumber, new LoginStatusCallback() {
            @Override
            public void onResult(LoginInfo loginInfo) {
                // If dismissing fails, the error is printed and the result is still handled.
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, a number not found and not used elsewhere gives case 1, which
                // submits the phone number to move on to sign-up. Cases 4 and 7 share a dialog.
                switch (WechatLoginPresenter.this.toLoginType(loginInfo)) {
                    case 1:
                        WechatLoginPresenter.this.goToNextStep();
                        break;
                    case 2:
                        WechatLoginPresenter.this.fragment.getHostActivity().showLoginError(WechatLoginPresenter.this.fragment.getString(R.string.phone_number_invalid_error));
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "invalid_phone_number");
                        break;
                    case 3:
                        WechatLoginPresenter.this.fragment.getHostActivity().betterShowDialog(984);
                        break;
                    case 4:
                    case 7:
                        WechatLoginPresenter.this.fragment.getHostActivity().betterShowDialog(985);
                        break;
                    case 5:
                        WechatLoginPresenter.this.fragment.getHostActivity().betterShowDialog(986);
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "used_as_2fa");
                        break;
                    case 6:
                        WechatLoginPresenter.this.fragment.getHostActivity().betterShowDialog(987);
                        Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "username_phone_conflict");
                        break;
                    default:
                        break;
                }
                // Runs after every case, so the host's progress dialog is cleared whatever the
                // outcome.
                WechatLoginPresenter.this.fragment.getHostActivity().hideGenericProgressDialog();
            }
        });
        return true;
    }

    /**
     * Chooses between the QR-code flow and the app auth request in checkWechatAndRequest. It
     * returns false, so the app request is used.
     */
    private boolean useQrCodeLogin() {
        return false;
    }
}
