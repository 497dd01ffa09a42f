/*
 * Shares a note to WeChat as a mini-program card. onShareClicked checks that WeChat is present,
 * then requestPreShare asks the service's preShare endpoint for card data while a progress dialog
 * shows. A status 6 reply is polled again every 5 seconds until 60 seconds after the first such
 * reply. Status 1 leads to thumbnail loading and sendToWeChat, and any other status shows the
 * server's message. The dialog doubles as a liveness flag: network callbacks arriving after it
 * closes are dropped, and cancelling it cancels tagged requests and pending polls. shareNote
 * separately reports, through a callback, whether the current account has a phone-number identity.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import app.net.http.UserAgentInterceptor;

import io.reactivex.SingleSource;
import io.reactivex.Single;

import http.HttpClient;

import callback.ResponseCallback;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import api.auth.IdentityType;
import api.auth.LoginInfo;

import kotlin.Pair;

import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class WeChatMiniProgramShare {

    protected static final TagLogger LOG = TagLogger.forTag(WeChatMiniProgramShare.class.getSimpleName());

    /**
     * These exception class names are matched as substrings of the failure message in onFailure to
     * choose a toast.
     */
    private static final String SOCKET_TIMEOUT_NAME = SocketTimeoutException.class.getName();
    private static final String UNKNOWN_HOST_NAME = UnknownHostException.class.getName();

    /**
     * Created lazily on the first showProgress and reused across all polls of every share.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first status 6 reply and kept to post the delayed re-polls.
     */
    private ActivityHandler activityHandler;
    private final Context context;
    private IWXAPI wxApi;
    /**
     * 0 means no polling window is running. It is set on the first status 6 reply and reset by
     * retryPreShare.
     */
    private long shareStartTime;
    private boolean businessNote = false;

    private final String noteGuid;
    private final String noteStoreUrl;

    /**
     * context must be an Activity, because later code casts it. A null or empty noteStoreUrl falls
     * back to the current account's note store URL.
     */
    public WeChatMiniProgramShare(Context context, String noteGuid, boolean businessNote, String noteStoreUrl) {
        this.shareStartTime = 0;
        this.context = context;
        this.noteGuid = noteGuid;
        this.businessNote = businessNote;
        this.noteStoreUrl = TextUtils.isEmpty(noteStoreUrl) ? ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getNoteStoreUrl() : noteStoreUrl;
    }

    /**
     * Does nothing when called off the main thread, so the dialog stays open in that case.
     */
    private void dismissProgress() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()
                    && progressDialog != null
                    && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Decodes the bundled share image on every call and returns it as PNG bytes.
     */
    private byte[] defaultThumbnail() {
        Bitmap shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.contact_share);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        return bos.toByteArray();
    }

    /**
     * Either the SDK check or the package check is enough to proceed. The click is tracked whether
     * or not WeChat is present.
     */
    public void onShareClicked() {
        if (getWxApi().isWXAppInstalled()
                || AppHelper.isAppInstalled(context, "com.tencent.mm")) {
            retryPreShare();
        } else {
            ToastUtils.showLong(R.string.friendwechat_not_installed);
        }

        Tracker.trackEvent("note_share", "click_note_share_wechat", "");
    }

    private IWXAPI getWxApi() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }

    /**
     * Serves both the first request and each re-poll, and does not touch shareStartTime. An empty
     * guid ends the flow with a toast before any dialog appears.
     */
    private void requestPreShare() {
        if (TextHelper.isEmpty(noteGuid)) {
            showFailedToast("FAILED: NoteGuid is null", context.getResources().getString(R.string.no_network));
            return;
        }

        showProgress();

        String authToken = "";
        try {
            authToken = EvernoteService.getSession2(context, ServiceLocator.accountManager().getCurrentAccount().getAccountInfo())
                    .getAuthenticationToken();
        } catch (Exception e) {
            // Ignore
        }

        // If the session lookup failed, authToken stays empty and the request is still sent. The
        // tag lets the dialog's cancel listener cancel this request.
        HttpClient.getInstance().newRequest()
                .url(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getServiceUrl()
                        + "/third/share/note/v1/preShare")
                .addParam("authToken", authToken)
                .addParam("noteGuid", noteGuid)
                .addParam("userAgent", UserAgentInterceptor.getDefaultUserAgent())
                .addParam("deviceId", AppHelper.getAndroidId())
                .addParam("businessNoteFlag", businessNote ? "1" : "0")
                .addParam("noteStoreUrl", noteStoreUrl)
                .tag(WeChatMiniProgramShare.class)
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onSuccess(int i, String s) {
                        // A closed dialog means the user cancelled or the flow already ended, so
                        // the reply is ignored.
                        if (progressDialog == null
                                || !progressDialog.isShowing()) {
                            return;
                        }

                        Gson gson = new Gson();
                        // handlePreShareResponse copes with a null bean or one without content.
                        WeChatMiniProgramPreShareBean bean = gson.fromJson(s, WeChatMiniProgramPreShareBean.class);
                        handlePreShareResponse(bean);
                    }

                    @Override
                    public void onFailure(int i, String s) {
                        if (progressDialog == null
                                || !progressDialog.isShowing()) {
                            return;
                        }

                        // Branch order matters: a message naming the timeout class takes the first
                        // branch even when the code is 0. Example: code 0 with
                        // "java.net.UnknownHostException" shows no_network, and anything unmatched
                        // shows the generic failure text.
                        if (i != 200
                                && !TextHelper.isEmpty(s)
                                && s.contains(SOCKET_TIMEOUT_NAME)) {
                            showFailedToast(s, context.getResources().getString(R.string.network_error));
                        } else if (i == 0
                                && !TextHelper.isEmpty(s)
                                && s.contains(UNKNOWN_HOST_NAME)) {
                            showFailedToast(s, context.getResources().getString(R.string.no_network));
                        } else {
                            showError(s);
                        }
                    }
                });
    }

    /**
     * Dismisses the dialog and logs before anything else, so the flow ends even when no toast can
     * be shown. An empty message falls back to wechat_pre_share_failed.
     */
    private void showFailedToast(String error, String message) {
        try {
            dismissProgress();
            LOG.error("FAILED: StatusCode is  " + error);
        } catch (Exception e) {
            LOG.error(e);
        }

        if (context == null
                || ((Activity) context).isDestroyed()) {
            return;
        }

        String msg = TextHelper.isEmpty(message) ? context.getResources().getString(R.string.wechat_pre_share_failed) : message;
        ToastUtils.showLongText(msg);
    }

    /**
     * Always shows the default failure text. error is only logged.
     */
    private void showError(String error) {
        showFailedToast(error, "");
    }

    private void handlePreShareResponse(WeChatMiniProgramPreShareBean response) {
        if (context == null
                || ((Activity) context).isDestroyed()) {
            return;
        }

        // A missing body or content is treated as a failure.
        if (response == null
                || response.content == null) {
            showError("response is null");
            return;
        }

        // Status 6: the share is still being prepared, poll again until the timeout
        if (response.content.status == 6) {
            // The window starts at the first status 6 reply, not at the click. Example: first
            // reply at t=0 and polls near 5 s, 10 s, and so on; a status 6 reply received more
            // than 60000 ms after that shows the server message and stops.
            if (shareStartTime == 0) {
                shareStartTime = System.currentTimeMillis();
            }

            if (System.currentTimeMillis() - shareStartTime > 60 * 1000) {
                showServerMessage(response);
                dismissProgress();
                return;
            }

            // Created once and bound to the activity current at that moment.
            if (activityHandler == null) {
                activityHandler = new ActivityHandler((Activity) context);
            }

            // The delayed run calls requestPreShare, not retryPreShare, so the running window is
            // kept. showProgress is a no-op while the dialog is already up.
            activityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the poll if the weakly referenced activity is gone or destroyed.
                    WeakReference<Activity> activityRef = activityHandler.getActivity();
                    Activity activity = activityRef.get();
                    if (activity == null
                            || activity.isDestroyed()) {
                        return;
                    }

                    requestPreShare();
                }
            }, 5 * 1000);

            return;
        }

        // Any status other than 1 or 6 is final and shows the server's text.
        if (response.content.status != 1) {
            showServerMessage(response);
            dismissProgress();
            return;
        }

        // With no share picture the card is sent at once with the bundled thumbnail.
        if (TextHelper.isEmpty(response.content.sharePic)) {
            dismissProgress();
            sendToWeChat(response, defaultThumbnail());
            return;
        }

        // Both Glide outcomes dismiss the dialog and then send a card, so a failed image load
        // still shares.
        Glide.with(context)
             .load(response.content.sharePic)
             .into(new CustomTarget<Drawable>() {
                 @Override
                 public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                     try {
                         dismissProgress();

                         if (context == null
                                 || ((Activity) context).isDestroyed()) {
                             return;
                         }

                         // A drawable that is not a BitmapDrawable throws here and ends in
                         // showError.
                         Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                         ByteArrayOutputStream baos = new ByteArrayOutputStream();
                         bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                         // Fall back to the default thumbnail when the picture is too large
                         if (baos.toByteArray().length > 128 * 1024) {
                             // The limit is 131072 bytes of PNG output. For example, 150000 bytes
                             // sends the bundled thumbnail, while 100000 bytes sends the
                             // downloaded picture.
                             sendToWeChat(response, defaultThumbnail());
                         } else {
                             sendToWeChat(response, baos.toByteArray());
                         }
                     } catch (Exception e) {
                         showError(e.toString());
                     }
                 }

                 @Override
                 public void onLoadFailed(@Nullable Drawable errorDrawable) {
                     // A failed download falls back to the bundled thumbnail instead of aborting
                     // the share.
                     try {
                         dismissProgress();
                         if (context == null
                                 || ((Activity) context).isDestroyed()) {
                             return;
                         }

                         sendToWeChat(response, defaultThumbnail());
                     } catch (Exception e) {
                         showError(e.toString());
                     }
                 }

                 @Override
                 public void onLoadCleared(@Nullable Drawable placeholder) {

                 }
             });
    }

    /**
     * The caller has already checked that content is non-null. Only a null response is handled
     * here, by showing a toast.
     */
    private void sendToWeChat(WeChatMiniProgramPreShareBean response, byte[] thumbData) {
        if (response == null) {
            ToastUtils.showLongText(context.getResources().getString(R.string.wechat_pre_share_failed));
            return;
        }

        WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
        miniProgramObject.webpageUrl = response.content.webPageUrl;
        miniProgramObject.miniprogramType = response.content.miniProgramType;
        // The server's mini app id goes into the SDK's userName field.
        miniProgramObject.userName = response.content.miniAppId;
        miniProgramObject.path = response.content.sharePath;

        WXMediaMessage message = new WXMediaMessage(miniProgramObject);
        message.title = response.content.title;
        message.description = response.content.description;
        message.thumbData = thumbData;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "scannable_wechat_mini_program_share_transaction";
        req.message = message;
        // Sends to a single WeChat chat session. The transaction id is the same fixed string on
        // every share.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        iwxapi.sendReq(req);
    }

    /**
     * Resets the window so each click gets a fresh 60 seconds of polling.
     */
    private void retryPreShare() {
        this.shareStartTime = 0;
        requestPreShare();
    }

    /**
     * Chinese locales show message and others show enMessage. If the chosen text is missing,
     * showFailedToast shows the generic text.
     */
    private void showServerMessage(WeChatMiniProgramPreShareBean response) {
        if (ChinaNetworkUtils.isChineseLocale(context.getResources().getConfiguration().locale)) {
            if (response == null
                    || response.content == null
                    || TextHelper.isEmpty(response.content.message)) {
                showFailedToast("response.content.message is null", "");
            } else {
                ToastUtils.showLongText(response.content.message);
            }
        } else {
            if (response == null
                    || response.content == null
                    || TextHelper.isEmpty(response.content.enMessage)) {
                showFailedToast("response.content.enMessage is null", "");
            } else {
                ToastUtils.showLongText(response.content.enMessage);
            }
        }
    }

    /**
     * Nothing is shown when the activity is destroyed, and later callbacks are then dropped
     * because the dialog is not showing.
     */
    private void showProgress() {
        if (context == null
                || ((Activity) context).isDestroyed()) {
            return;
        }

        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.pre_share));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog can still be cancelled with back, though not by touching outside it.
                // Cancelling stops in-flight requests and every queued poll.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        HttpClient.getInstance().cancelTag(WeChatMiniProgramShare.class);
                        if (activityHandler != null) {
                            activityHandler.removeCallbacksAndMessages(null);
                        }
                    }
                });
            }

            // Polling calls this repeatedly, and the check keeps the dialog from being shown again
            // while already visible.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    /**
     * Cached bootstrap info is used when present; otherwise it is fetched on the io scheduler. A
     * null result becomes an error.
     */
    public void shareNote(MiniProgramCallback appFeedback) {
        Single<BootstrapSession.BootstrapResult> single;
        BootstrapSession.BootstrapResult bootstrapResult = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResult != null) {
            single = Single.just(bootstrapResult);
        } else {
            single = EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io())
                                    .flatMapSingle(new Function<Pair<BootstrapSession.BootstrapResult, Intent>, SingleSource<? extends BootstrapSession.BootstrapResult>>() {
                                        @Override
                                        public SingleSource<? extends BootstrapSession.BootstrapResult> apply(Pair<BootstrapSession.BootstrapResult, Intent> result) throws Exception {
                                            BootstrapSession.BootstrapResult bootstrapResult = result.getFirst();
                                            return bootstrapResult != null ? Single.just(bootstrapResult) : Single.error(new NullPointerException());
                                        }
                                    });
        }

        single.flatMap(new Function<BootstrapSession.BootstrapResult, SingleSource<LoginInfo>>() {
              @Override
              public SingleSource<LoginInfo> apply(BootstrapSession.BootstrapResult bootstrapResult) throws Exception {
                  // Tries the email first and falls back to the username. With neither set, an
                  // error is returned.
                  String email = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getEmail();
                  if (!TextUtils.isEmpty(email)) {
                      return bootstrapResult.checkEmailExists(email);
                  }

                  email = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getUsername();
                  if (TextUtils.isEmpty(email)) {
                      return Single.error(new IllegalStateException("email and username are empty"));
                  }
                  return bootstrapResult.checkEmailExists(email);
              }
          }
          ).subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Consumer<LoginInfo>() {
                     // No identities means neither callback method is called.
                     @Override
                     public void accept(LoginInfo loginInfo) throws Exception {
                         if (loginInfo == null
                                 || loginInfo.getIdentityInfo() == null
                                 || loginInfo.getIdentityInfo().getIdentities() == null
                                 || loginInfo.getIdentityInfo().getIdentities().size() <= 0) {
                             return;
                         }

                         boolean hasBindPhone = false;
                         // Any identity of type PHONE_NUMBER sets the flag. The loop does not stop
                         // early, so the result is the same.
                         for (int i = 0; i < loginInfo.getIdentityInfo().getIdentities().size(); i++) {
                             if (loginInfo.getIdentityInfo().getIdentities().get(i).getType() == IdentityType.PHONE_NUMBER) {
                                 hasBindPhone = true;
                             }
                         }

                         if (hasBindPhone) {
                             appFeedback.onSuccess();
                         } else {
                             appFeedback.onFailure();
                         }
                     }
                 }, new Consumer<Throwable>() {
                     // On error, including missing bootstrap info or an empty email and username,
                     // the failure is only logged and appFeedback is not called.
                     @Override
                     public void accept(Throwable throwable) throws Exception {
                         LOG.error("shareNote failed: " + throwable);
                     }
                 }
              );
    }

    /**
     * Handler bound to the looper of the thread that creates it. It keeps only a weak reference to
     * the activity, which the delayed poll checks before running.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<Activity> activityRef;

        ActivityHandler(Activity currentActivity) {
            activityRef = new WeakReference<>(currentActivity);
        }

        WeakReference<Activity> getActivity() {
            return activityRef;
        }
    }
}
