/*
 * Routes a WeChat payment result to the payment manager that started the payment. A single shared
 * instance keeps the selected channel in payChannel. A caller picks the channel with
 * setEvernotePayment or setWalletPayment, and WXPayEntryActivity later passes the SDK error code
 * and message to onPayResult. The field starts at 0, so results go to PaymentManager unless
 * setWalletPayment was called. Success triggers an order query, user cancel triggers a cancel
 * notice, and any other code triggers a failure notice.
 */
package com.obnevio.scannable.wxapi;

import com.evernote.client.tracker.Tracker;
import com.evernote.payment.PaymentManager;
import com.evernote.util.ServiceLocator;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.obnevio.wallet.WalletPayManager;

public class PayResultHandler {

    // 0: Evernote payment, 1: Obnevio wallet
    private int payChannel;

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final PayResultHandler INSTANCE = new PayResultHandler();
    }

    private PayResultHandler() {
    }

    public static PayResultHandler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void onPayResult(final int code, final String errMsg) {
        switch (code) {
            case BaseResp.ErrCode.ERR_OK:
                if (payChannel == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo()).queryOrderZero();
                } else if (payChannel == 1) {
                    WalletPayManager.getInstance().queryCurrentOrder();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (payChannel == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo()).notifyCancelled();
                    Tracker.trackEvent("payment", "pay_fail_canceltopay", "android");
                } else if (payChannel == 1) {
                    WalletPayManager.getInstance().notifyCancel();
                }
                break;
            default:
                if (payChannel == 0) {
                    PaymentManager.getInstance(ServiceLocator.accountManager().getCurrentAccount().getAccountInfo()).notifyError(String.valueOf(code), errMsg);
                } else if (payChannel == 1) {
                    WalletPayManager.getInstance().notifyFailed(errMsg);
                }
                break;
        }
    }

    public void setEvernotePayment() {
        payChannel = 0;
    }

    public void setWalletPayment() {
        payChannel = 1;
    }
}
