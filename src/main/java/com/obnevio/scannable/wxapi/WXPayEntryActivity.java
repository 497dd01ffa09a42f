/*
 * Receives WeChat payment callbacks and forwards each result to PayResultHandler. onCreate builds
 * its own IWXAPI with the wallet manager's app id and passes the launching intent to it, and
 * onNewIntent does the same for later intents. onResp forwards only pay-type responses, then
 * closes without animation for every response.
 */
package com.obnevio.scannable.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragmentActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obnevio.wallet.WalletPayManager;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends EvernoteFragmentActivity implements IWXAPIEventHandler {

    Map<String, String> extras = new HashMap<>();
    private IWXAPI wxApi;

    {
        extras.put("", "");
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new API object is created for each activity instance from WalletPayManager's app id,
        // instead of the shared one that WXEntryActivity uses.
        wxApi = WXAPIFactory.createWXAPI(this, WalletPayManager.getInstance().getAppId());
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        String openId = baseReq.openId;
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int code = baseResp.errCode;
            String errMsg = baseResp.errStr;
            PayResultHandler.getInstance().onPayResult(code, errMsg);
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
