/*
 * Collects static login and account helpers: creating a third-party user, building and opening the
 * phone-number management web page, checking identity verification, and showing several alert
 * dialogs. The network work in createThirdPartyUser and the two verify methods runs on the RxJava
 * io scheduler, and results go to the caller's callback interface on the Android main thread.
 * Service hosts come from the active account when it is invalidated and from the bootstrap
 * otherwise, with a fixed default when that value is empty. The phone-number flow runs
 * openPhoneNumberManagement, then startPhoneNumberManagement, then getPhoneNumberManagementIntent,
 * and ends with a WebActivity started for request code 1001.
 */
package com.obnevio.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.WebActivity;
import com.evernote.ui.avatar.AvatarImageFetcher;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.LandingActivityV7;
import com.evernote.util.EmailConfirmationUtil;
import com.evernote.util.HttpHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import app.config.AppConfig;
import logging2.TagLogger;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Locale;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.Single;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LoginHelper {

    protected static final TagLogger LOGGER = TagLogger.forTag(AvatarImageFetcher.class.getSimpleName());

    /**
     * Receives the outcome of createThirdPartyUser on the main thread; for each call the Single
     * delivers either a success or an error, so exactly one of the two methods runs.
     */
    public interface CreateUserCallback {

        void onSuccess(JSONObject result);

        void onFailure(Exception e);

    }

    /**
     * Shows a progress dialog, posts the session id and the configured referral code as signed
     * JSON to /third/auth/v1/createUser under getBaseUrl, and hands the parsed reply or the
     * failure to callback. The subscription is not stored, so nothing here cancels the request,
     * and the callback runs even after the activity is destroyed.
     */
    public static void createThirdPartyUser(final Activity activity,
                                            final String sessionId,
                                            final CreateUserCallback callback) {

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(Evernote.getAppContext().getString(R.string.register_progress_dialog));
        dialog.setIndeterminate(true);
        // A touch outside cannot close the progress dialog. It is dismissed only in the consumers
        // below.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Single.fromCallable(new Callable<JSONObject>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.O)
            public JSONObject call() throws Exception {
                Request.Builder requestBuilder = HttpHelper.createLocalizedRequestBuilder(getBaseUrl() + "/third/auth/v1/createUser");

                JSONObject requestPayload = new JSONObject();
                requestPayload.put("sessionId", sessionId);
                requestPayload.put("referralCode", AppConfig.getInstance(activity).getReferralCode());

                // signRequest receives the payload only after both fields have been put into it.
                WechatLoginPresenter.signRequest(requestPayload);
                // The body is the payload's JSON text sent as UTF-8 JSON.
                requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestPayload.toString()));
                return HttpHelper.requestJson(requestBuilder.build());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) {
                        // The dismiss is skipped when the activity is gone or destroyed, or the
                        // dialog is no longer showing, so a destroyed activity's window is never
                        // touched; the callback still runs either way.
                        if (activity != null && !activity.isDestroyed() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        callback.onSuccess(jsonObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        if (activity != null && !activity.isDestroyed() && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Throwables that are not Exceptions, such as Errors, are wrapped, so
                        // onFailure always gets an Exception.
                        callback.onFailure(throwable instanceof Exception ? (Exception) throwable : new Exception(throwable));
                    }
                });
    }

    /**
     * The host is the account's web UI URL when the active account is invalidated, else the
     * bootstrap service URL, else the default. Example: host H, language "en" and from "chat" give
     * H/embedded-web/web/phonenumber-management?lang=en&platform=android&currentApp=ocr&from=chat.
     * Each call also logs the success_adding_phone_number event, whether or not the page is opened
     * later.
     */
    public static Intent getPhoneNumberManagementIntent(Context context, String from) {
        Tracker.trackEvent("manage_phone_number", "success_adding_phone_number", "");
        final String baseHost;
        if (ServiceLocator.accountManager().getActiveOrDefault().isInvalidated()) {
            baseHost = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getWebUiUrl();
        } else {
            baseHost = BootstrapHelper.loadBootstrap().getServiceUrl();
        }

        final String defaultHost = TextUtils.isEmpty(baseHost) ? "https://app.service.example" : baseHost;
        String uri = String.format(defaultHost + "/embedded-web/web/phonenumber-management?lang=%s&platform=android&currentApp=ocr", Locale.getDefault().getLanguage());
        if (!TextUtils.isEmpty(from)) {
            // from is appended as given; a null or empty from adds no parameter.
            uri = uri + String.format("&from=%s", from);
        }
        LOGGER.debug("phonenumber url = " + uri);
        return WebActivity.createSimpleIntent(context, Uri.parse(uri));
    }

    /**
     * Same host choice as getPhoneNumberManagementIntent, but it reads the account's service URL
     * rather than its web UI URL; createThirdPartyUser uses the result as its API root.
     */
    public static String getBaseUrl() {
        String baseHost;
        if (ServiceLocator.accountManager().getActiveOrDefault().isInvalidated()) {
            baseHost = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        } else {
            baseHost = BootstrapHelper.loadBootstrap().getServiceUrl();
        }
        return TextUtils.isEmpty(baseHost) ? "https://app.service.example" : baseHost;
    }

    /**
     * Outcomes of verifyIdentity and verifyIdentityAndField, delivered on the main thread.
     */
    public interface VerificationCallback {
        void onVerified();
        void onUnverified();
    }

    /**
     * When the account supports identity verification, fetches the user from the user store on the
     * io thread and reports its verified flag. On a fetch failure it only logs and shows a
     * can't-reach-server toast, so neither callback runs. Otherwise it asks EmailConfirmationUtil
     * to launch email verification and calls onVerified only when none was launched; that path
     * never calls onUnverified.
     */
    public static void verifyIdentity(final Activity context, final VerificationCallback callback) {
        AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();

        if (accountInfo.supportsIdentityVerification()) {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
                    emitter.onNext(EvernoteService.getSession2(Evernote.getAppContext(), accountInfo).getUserStoreClient().getUser(accountInfo.getAuthToken()).isIdentityVerified());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onNext(Boolean identityVerified) {
                            if (identityVerified) {
                                callback.onVerified();
                            } else {
                                callback.onUnverified();
                            }
                        }


                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            LOGGER.error("error fetching user info, " + e);
                            ToastUtils.showLong(R.string.toast_cant_reach_server);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, ServiceLocator.accountManager().getActiveOrDefault())) {
            callback.onVerified();
        }
    }

    /**
     * Same flow as verifyIdentity, except that the verified case also needs a non-empty account
     * email, read on the main thread after the fetch; e.g. a verified user with an empty email
     * gets onUnverified. Its error path shows the toast without logging.
     */
    public static void verifyIdentityAndField(final Activity context, final VerificationCallback callback) {
        AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();

        if (accountInfo.supportsIdentityVerification()) {
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
                    emitter.onNext(EvernoteService.getSession2(Evernote.getAppContext(), accountInfo).getUserStoreClient().getUser(accountInfo.getAuthToken()).isIdentityVerified());
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onNext(Boolean identityVerified) {
                            String email = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getEmail();
                            if (identityVerified && !TextUtils.isEmpty(email)) {
                                callback.onVerified();
                            } else {
                                callback.onUnverified();
                            }
                        }


                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showLong(R.string.toast_cant_reach_server);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else if (!EmailConfirmationUtil.launchEmailVerificationIfNecessary(context, ServiceLocator.accountManager().getActiveOrDefault())) {
            callback.onVerified();
        }
    }

    /**
     * 展示主页Dialog
     */
    public static void showLandingHomeDialog(Context context) {
        AlertDialog.Builder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.login_exit_account);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only an OK button is set; with a LandingActivityV7 context OK also goes through
                // its action-bar home handler, with any other context it just closes the dialog.
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).onActionBarHomeIconClicked();
                }
            }
        });
        builder.show();
    }


    /**
     * 展示退出登录绑定页Dialog
     */
    public static void showLandingExitDialog(Context context) {
        AlertDialog.Builder builder = new ENAlertDialogBuilder(context);
        builder.setTitle(R.string.alert);
        builder.setMessage(R.string.login_exit_account);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Same title and message as showLandingHomeDialog; the difference is that OK calls
                // resetToHome on a LandingActivityV7 context.
                if (context instanceof LandingActivityV7) {
                    ((LandingActivityV7) context).resetToHome();
                }
            }
        });
        builder.show();
    }

    public static void showBindMobileNoteDialog(Activity context){
        // Each call builds and shows a new dialog of the given type.
        new LoginBindMobileDialog(context, LoginBindMobileDialog.TYPE_NOTE).show();
    }

    public static void showBindMobileNotebookDialog(Activity context) {
        new LoginBindMobileDialog(context, LoginBindMobileDialog.TYPE_NOTEBOOK).show();
    }

    public static void showSimpleAlert(Context context) {
        // Uses the framework AlertDialog rather than ENAlertDialogBuilder; its single negative
        // button only dismisses.
        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(context).create();

        alert.setTitle(context.getResources().getString(R.string.login_show_phone_save_tip_title));
        alert.setMessage(context.getResources().getString(R.string.login_show_phone_save_tip));
        alert.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, context.getResources().getString(R.string.dialog_btn_dismiss),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    public static void openPhoneNumberManagement(Activity activity){
        startPhoneNumberManagement(activity, "");
    }

    /**
     * 跳到手机号管理页面
     */
    public static void startPhoneNumberManagement(Activity context, String from) {
        Intent intent = getPhoneNumberManagementIntent(context, from);
        // The thanks toast appears as the page opens, before any number is saved; request code
        // 1001 is what the calling activity's onActivityResult sees when the page returns.
        if (intent != null) {
            Toast.makeText(Evernote.getAppContext(), R.string.thanks_for_addiing_phone_number, Toast.LENGTH_LONG).show();
            context.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Opens the login screen when no account is signed in. With a request code of -1 no result
     * comes back; otherwise the caller's onActivityResult sees the code after the login.
     */
    public static void startLogin(Activity activity, int requestCode, String source) {
        AppHelper.isLoggedInOrLaunchLogin(activity, requestCode, false, activity.getIntent(), false, source);
    }

    public static void startLogin(Activity activity) {
        // Request code -1 and an empty source, so no result comes back to the caller.
        startLogin(activity, -1, "");
    }

}
