/*
 * Implements the note share channel by calling the account's share service over HTTP and turning
 * replies into clipboard copies, third-party shares or toasts. shareForPublic sends the note guid,
 * auth token and store details, and its callback hands replies to handleShareResponse. stopSharing
 * signs the guid with a timestamp and processes the reply in handleStopSharingResponse. The
 * listener supplies note details and owns the progress indicator, which both request methods show
 * before sending. Mini-program sharing and the WeChat check rely on the base class's lazily built
 * helpers.
 */
package app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import app.net.http.UserAgentInterceptor;

import com.evernote.R;
import com.evernote.sharing.wechatminiprogram.WeChatMiniProgramShare;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.share.dialog.ShareNoteDialog;

import callback.ResponseCallback;
import http.HttpClient;
import httprequest.ApiCall;
import share.ShareDestination;
import share.manager.ShareHelper;
import listener.ShareDialogListener;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteShareChannel extends BaseShareChannel implements ShareChannel {

    /**
     * Listener that supplies the note guid, business flag and store URL, and that shows or hides
     * progress.
     */
    private ShareDialogListener view;

    /**
     * Assigns the inherited activity field, which the base helpers, clipboard access and error
     * toasts need.
     */
    public NoteShareChannel(Activity activity, ShareDialogListener view) {
        this.activity = activity;
        this.view = view;
    }

    private void copyToClipboard(String text) {
        // Any failure is only logged, so the confirming toast appears only when setPrimaryClip
        // returns normally.
        try {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
            ToastUtils.showLong(R.string.copy_to_clipboard);
        } catch (Exception e) {
            LOG.error(e);
        }
    }

    private void handleShareResponse(ShareDestination shareWay, int statusCode, String response) {
        // A non-200 HTTP status skips parsing and shows the generic copy_fail text, because
        // showError falls back to it when the tip is empty.
        if (statusCode != 200) {
            view.dismissProgress();
            showError("", "");
            return;
        }

        try {
            JSONObject result = new JSONObject(response);
            JSONObject content = result.optJSONObject("content");
            // optString renders a numeric value as text, so a body code of 200 matches whether it
            // is sent as a number or a string.
            if (result.optString("code").equals(String.valueOf(200))) {
                // Only status "1" means a share link is ready, and title, summary and targetUrl
                // are then read from the content object.
                if (content.has("status") && content.optString("status").equals("1")) {
                    String title = content.optString("title");
                    String briefContent = content.optString("summary");
                    String path = content.optString("targetUrl");

                    // A null destination selects the copy action, which uses only targetUrl and
                    // ignores title and summary.
                    if (shareWay == null) {//复制
                        copyToClipboard(path);
                        view.dismissProgress();
                        return;
                    } else {
                        // Progress is dismissed below, after this share call returns.
                        ShareHelper.getInstance().share(activity, shareWay, new ShareInfo(title, briefContent, path));
                    }
                } else if (content.has("message") && !TextUtils.isEmpty(content.optString("message"))) {
                    showError("", content.optString("message"));
                } else if (!TextUtils.isEmpty(result.optString("message"))) {
                    showError("", result.optString("message"));
                }
                view.dismissProgress();
                return;
            }
            // For a body code other than 200, a top-level message is shown. Without one, control
            // falls to the generic error below; for example, {"code":"500"} ends there.
            if (!TextUtils.isEmpty(result.optString("message"))) {
                view.dismissProgress();
                showError("", result.optString("message"));
                return;
            }
        } catch (JSONException e) {
            LOG.error(e);
        }
        // Reached after a JSON parse failure or a non-200 body code with no message, and both end
        // with the generic error text.
        view.dismissProgress();
        showError("", "");
    }

    /**
     * statusCode is only written to the log. The toast shows tipInfo, or copy_fail when tipInfo is
     * empty.
     */
    private void showError(String statusCode, String tipInfo) {
        try {
            LOG.error("FAILED: StatusCode is  " + statusCode);
        } catch (Exception e) {
            LOG.error(e);
        }
        // No toast is shown once the activity is missing or destroyed, since its resources supply
        // the fallback text.
        if (this.activity == null || this.activity.isDestroyed()) {
            return;
        }
        ToastUtils.showLongText(TextHelper.isEmpty(tipInfo) ? this.activity.getResources().getString(R.string.copy_fail) : tipInfo);
    }

    /**
     * Progress is dismissed first in every case. Only HTTP 200 with body code "200" counts as
     * success; anything else, including unparsable JSON, shows share_delete_fail.
     */
    private void handleStopSharingResponse(int statusCode, String response) {
        view.dismissProgress();
        if (statusCode == 200) {//成功
            try {
                JSONObject result = new JSONObject(response);
                if (result.has("code") && String.valueOf(200).equals(result.optString("code"))) {
                    ToastUtils.showLong(R.string.share_deleted); //取消分享成功
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ToastUtils.showLong(R.string.share_delete_fail); //取消分享失败数据错误
    }

    @Override
    public void stopSharing() {
        // Without a note guid no request is sent and progress is never shown.
        if (TextHelper.isEmpty(view.getNoteGuid())) {
            LOG.error("FAILED: NoteGuid is null");
            return;
        }

        view.showProgress();
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed text is the guid, then the timestamp, then "ST": for guid "abc" and timestamp
        // "42" it is "abc42ST". The same timestamp string is also sent as timeStamp.
        String noteToken = sign(new StringBuilder(view.getNoteGuid()).append(timestamp).append("ST").toString());

        ResponseCallback callback = new ResponseCallback() {

            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // Transport failures skip response parsing and show share_delete_fail directly.
                view.dismissProgress();
                LOG.error(errorResponse);
                ToastUtils.showLong(R.string.share_delete_fail);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                NoteShareChannel.this.handleStopSharingResponse(statusCode, response);
            }
        };

        ApiCall call = HttpClient.getInstance().newRequest()
                .url(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/share/note/stopSharing")
                .addParam("guid", view.getNoteGuid())
                .addParam("timeStamp", timestamp)
                .addParam("token", noteToken)
                .addParam("userAgent", UserAgentInterceptor.getDefaultUserAgent())
                .tag(ShareNoteDialog.class);
        call.execute(callback);
    }

    @Override
    public void shareToWeChatMiniProgram() {
        // An account with a mini-program user id shares at once. Otherwise shareNote runs first
        // and sharing proceeds only on its success, while failure does nothing.
        if (!TextHelper.isEmpty(ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getMiniProgramUserId())) {
            getMiniProgramHelper().onShareClicked();
        } else {
            getMiniProgramHelper().shareNote(new com.evernote.sharing.wechatminiprogram.MiniProgramCallback() {
                @Override
                public void onSuccess() {
                    getMiniProgramHelper().onShareClicked();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    @Override
    public boolean isWeChatInstalled() {
        // The WeChat API check comes first and a package lookup for com.tencent.mm is the
        // fallback. The toast appears only when both report the app missing.
        boolean result = getWxApi().isWXAppInstalled();
        if (!result) {
            result = AppHelper.isAppInstalled(activity, "com.tencent.mm");
        }
        if (!result) {
            ToastUtils.showLong(R.string.toast_uninstalled_share_wx);
        }
        return result;
    }

    @Override
    public boolean isQqInstalled() {
        boolean result = AppHelper.isAppInstalled(activity, "com.tencent.mobileqq");
        if (!result) {
            ToastUtils.showLong(R.string.toast_uninstalled_share_qq);
        }
        return result;
    }

    @Override
    public void shareForPublic(ShareDestination shareDestination) {
        view.showProgress();
        String url = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() + "/third/share/note/v1/shareForPublic";
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(int statusCode, String errorResponse) {
                // Replies that arrive after the dialog has closed are dropped without dismissing
                // progress or showing toasts.
                if (!view.isShowing()) {
                    return;
                }
                view.dismissProgress();
                // A timeout is detected by the exception's class name in the error text and is
                // tested first, so status 0 with a timeout still gets shard_bad_network. An
                // unknown host gets the network error text only with status 0; otherwise the
                // generic text is used.
                if (statusCode != 200 && !TextHelper.isEmpty(errorResponse) && errorResponse.contains(SocketTimeoutException.class.getName())) {
                    showError(errorResponse, activity.getResources().getString(R.string.shard_bad_network));
                } else if (statusCode == 0 && !TextHelper.isEmpty(errorResponse) && errorResponse.contains(UnknownHostException.class.getName())) {
                    showError(errorResponse, activity.getResources().getString(R.string.moments_sdk_tips_network_error));
                } else {
                    showError(errorResponse, "");
                }
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                if (!view.isShowing()) {
                    return;
                }
                handleShareResponse(shareDestination, statusCode, response);
            }
        };
        // The auth token may be empty when no session exists and is sent anyway. Business notes
        // send flag "1" and all others send "0".
        ApiCall call = HttpClient.getInstance().newRequest()
                .tag(ShareNoteDialog.class)
                .url(url)
                .addParam("noteGuid", view.getNoteGuid())
                .addParam("authToken", getAuthToken())
                .addParam("deviceId", AppHelper.getAndroidId())
                .addParam("businessNoteFlag", view.isBusiness() ? "1" : "0")
                .addParam("noteStoreUrl", view.getStoreUrl())
                .addParam("userAgent", UserAgentInterceptor.getDefaultUserAgent());
        call.execute(callback);
    }

    @Override
    public WeChatMiniProgramShare createMiniProgramHelper() {
        // Captures the note guid, business flag and store URL on first use. getMiniProgramHelper
        // caches the result, so these values are not re-read later.
        return new WeChatMiniProgramShare(activity, view.getNoteGuid(), view.isBusiness(), view.getStoreUrl());
    }

}
