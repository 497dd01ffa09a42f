/*
 * Receives WeChat SDK callbacks for login, sharing, mini-program launches and messages sent from
 * WeChat, then closes itself. onCreate and onNewIntent hand each intent to the shared IWXAPI from
 * WechatApiHolder, which calls back onReq for requests and onResp for responses. onResp chooses
 * its handling by transaction string first and by response type second. It then shows toasts or
 * broadcasts the login code, posts a ShareBusBean on RxBus and finishes. The activity also closes
 * right after creation while a wallet or PaymentManager WeChat payment is pending.
 */
package com.obnevio.scannable.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obnevio.share.bean.ShareBusBean;
import com.obnevio.wallet.WalletPayManager;
import com.evernote.payment.PaymentManager;
import app.scan.ScannableIntentKt;
import com.obnevio.rxbus.RxBus;
import deeplink.DeepLinkHandler;
import logging2.TagLogger;
import solvavan.ClickThrottle;

@Keep
public class WXEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    protected static final TagLogger LOGGER = TagLogger.forClass(WXEntryActivity.class);

    /**
     * Matched against resp.getType() in the fallback branch of onResp; a successful response of
     * any other type gets only the common bus post and finish.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private static final int RETURN_MSG_TYPE_LAUNCH_MINI_PROGRAM = 19;

    private IWXAPI mWXAPI;

    /**
     * Starts this activity with an explicit intent that carries no extras.
     */
    public static void invoke(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Logs the time elapsed since ClickThrottle's pending time and sets its expiry to now. It then
     * broadcasts the code in the WECHAT_CODE extra; the code is an empty string when the response
     * was not a success.
     */
    private void sendBroadcastAfterWechatVerify(String response) {
        LOGGER.debug("WXEntryActivity: sendBroadcast spentTime = " + (System.currentTimeMillis() - ClickThrottle.INSTANCE.getPendingTime()));
        ClickThrottle.INSTANCE.setExpiryTime(System.currentTimeMillis());
        Intent intent = new Intent("com.obnevio.scannable.action.ACTION_AFTER_GET_WECHAT_CODE");
        intent.putExtra("WECHAT_CODE", response);
        ScannableIntentKt.sendScannableBroadcast(this, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXAPI = WechatApiHolder.getApi();
        // The intent is handled before the pending-payment check below, so that check only decides
        // whether the activity stays open afterwards.
        mWXAPI.handleIntent(getIntent(), this);
        // While a wallet payment is running or PaymentManager has a WeChat payment pending, the
        // activity closes at once with the same animation used in onResp.
        if (WalletPayManager.getInstance().isPaying() || PaymentManager.getInstance(getAccount().getAccountInfo()).isWeChatPending()) {
            finish();
            overridePendingTransition(R.anim.not_slip_left_in, R.anim.not_slip_left_in);
        }
    }

    @Keep
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        setIntent(intent);
        mWXAPI.handleIntent(intent, this);
    }

    @Keep
    @Override
    public void onReq(final BaseReq req) {
        if (req == null) {
            return;
        }
        // Only show-message requests are handled, and messageExt decides the outcome. A recognized
        // deep link opens its target and closes this activity, the exact text from=weixin_papay
        // just closes it, and any other text leaves the activity open.
        if (req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            if (req instanceof ShowMessageFromWX.Req) {
                final ShowMessageFromWX.Req showMessageReq = (ShowMessageFromWX.Req) req;
                final WXMediaMessage wxMsg = showMessageReq.message;
                if (wxMsg == null || TextUtils.isEmpty(wxMsg.messageExt)) {
                    return;
                }
                final String result = showMessageReq.message.messageExt;
                if (DeepLinkHandler.isCommLink(result)) {
                    startActivity(DeepLinkHandler.getIntentForDeepLink(getAccount(), this, result));
                    finish();
                } else {
                    if (TextUtils.equals(result, "from=weixin_papay")) {
                        finish();
                    }
                }
            }
        }
    }

    @Keep
    @Override
    public void onResp(final BaseResp resp) {
        // The transaction tags of a sent share take priority. For example, transaction
        // scannable_wechat_share_transaction with ERR_USER_CANCEL shows send_to_x_cancel and still
        // posts isShareSuccess false.
        if (!TextHelper.isEmpty(resp.transaction) && resp.transaction.equals("scannable_wechat_mini_program_share_transaction")) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_mini_program_success, Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_mini_program_cancel, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(Evernote.getAppContext(), R.string.share_mini_program_failed, Toast.LENGTH_LONG).show();
                    break;
            }
        } else if (!TextHelper.isEmpty(resp.transaction) && resp.transaction.equals("scannable_wechat_share_transaction")) {
            // Error codes other than success and cancel keep this default string.
            int resource = R.string.send_to_x;
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    resource = R.string.send_to_x_success;
                    Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Wechat_Share_Success");
                    Tracker.trackEvent("SPACE", "Member_from_Wechat", "");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resource = R.string.send_to_x_cancel;
                    break;
                default:
                    break;
            }
            ToastUtils.showLong(resource);
        } else {
            // With no matching transaction, success is dispatched on the response type, while any
            // failure broadcasts an empty code whatever the type.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                int type = resp.getType();
                switch (type) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // The cast assumes that a login-type response is a SendAuth.Resp.
                        String code = ((SendAuth.Resp) resp).code;
                        sendBroadcastAfterWechatVerify(code);
                        break;

                    case RETURN_MSG_TYPE_SHARE:

                        finish();
                        break;

                    case RETURN_MSG_TYPE_LAUNCH_MINI_PROGRAM:
                        ConvertHistoryActivity.Companion.start(this);
                        break;
                }
            } else {
                sendBroadcastAfterWechatVerify("");
            }
        }
        // Runs for every response, so a successful login also posts isShareSuccess true.
        ShareBusBean shareBusBean = new ShareBusBean();
        shareBusBean.isShareSuccess = resp.errCode == BaseResp.ErrCode.ERR_OK;
        RxBus.getDefault().post(shareBusBean);
        finish();
        overridePendingTransition(R.anim.not_slip_left_in, R.anim.not_slip_left_in);

    }
}
